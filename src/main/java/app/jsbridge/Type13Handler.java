package app.jsbridge;

// Handler for message type 13: nothing beyond the base handler.
public class Type13Handler extends JsHandler {
}
