/*
 * Mutable bean holding a command string and a nullable Integer id, with plain accessors and a
 * toString that prints both fields for logging.
 */
package com.nordenia.tdprint.model;

public class BaseCmdBean {

    public String cmd;
    public Integer id;

    public String getCmd() {
        return cmd;
    }

    public Integer getId() {
        return id;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "BaseCmdBean{" +
                "cmd='" + cmd + '\'' +
                ", id=" + id +
                '}';
    }
}
