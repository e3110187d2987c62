/*
 * Target that receives hint text either directly or as a resource id.
 */
package app.hint;

/**
 * Shows hint text, given either as text or as a string resource.
 */
public interface HintTextTarget {
    void setHintText(CharSequence text);

    void setHintRes(int resId);
}
