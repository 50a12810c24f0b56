/*
 * Reads JSON from a JsonTokenStream in two ways: readValue parses a whole value recursively into
 * JsonArray and JsonObject trees with scalar tokens as leaves, while beginArray, beginObject,
 * endArray, endObject and the expect methods let a caller step through tokens. The stepping calls
 * share a stack of frames, one per open container, so each end call is checked against the
 * innermost begin. Token types are numbers: 6 and 7 open and close arrays, 8 and 9 objects, 4 is a
 * colon and 5 a comma. Instances come from fromStream, fromString or fromTokens, which set the
 * token stream.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.data.CharStream;

public class JsonContentStream {
    private JsonTokenStream tokenStream;
    /**
     * Frames for containers opened by beginArray or beginObject, innermost last; readValue never
     * uses it.
     */
    private JsonContentStack stack;

    private JsonContentStack getStack() {
        return stack;
    }

    private JsonTokenStream getTokenStream() {
        return tokenStream;
    }

    /**
     * Only the stack is set here; the token stream stays null until newStream assigns it, so
     * readers come from the factory methods.
     */
    public JsonContentStream() {
        super();
        stack = new JsonContentStack();
    }

    /**
     * Returns a new array after consuming '[' and pushing a frame for it, or returns null, leaving
     * the token unread, when the next token is ']' or '}' and the top frame is of the matching
     * kind. The stream never adds items to the returned array; the caller fills it.
     */
    public JsonArray beginArray() {
        JsonArray newArray = null;
        JsonContentStack frames = getStack();
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        int type = token.getType();
        switch (type) {
            case 6: {
                newArray = new JsonArray();
                JsonContentFrame newFrame = newArrayFrame(newArray);
                frames.add(newFrame);
                break;
            }
            
            // A closing bracket is left in the stream; only the open frame is checked.
            case 7: {
                // Pushing the token back leaves it for endArray; with an empty stack,
                // throwExpected reports that '[' was needed.
                input.undoRead(token);
                if (frames.length() == 0) {
                    token.throwExpected("[");
                } else {
                    JsonContentFrame frame = topStackFrame();
                    if ((frame.getTheArray() == null)) {
                        throw JsonException.withMessage("top: expected array, found object");
                    }
                }
                break;
            }
            
            case 9: {
                input.undoRead(token);
                if (frames.length() == 0) {
                    token.throwExpected("[");
                } else {
                    JsonContentFrame frame = topStackFrame();
                    if ((frame.getTheObject() == null)) {
                        throw JsonException.withMessage("top: expected object, found array");
                    }
                }
                break;
            }
            
            // UndefinedException is thrown only if throwExpected returns normally.
            default: {
                token.throwExpected("[");
                throw new UndefinedException();
            }
        
        }
        return newArray;
    }

    /**
     * Mirrors beginArray with '{' and an object frame; the closing-token branches check the top
     * frame the same way, and an empty stack reports that '{' was needed.
     */
    public JsonObject beginObject() {
        JsonObject newObject = null;
        JsonContentStack frames = getStack();
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        int type = token.getType();
        switch (type) {
            case 8: {
                newObject = new JsonObject();
                JsonContentFrame newFrame = newObjectFrame(newObject);
                frames.add(newFrame);
                break;
            }
            
            // A closing bracket is left in the stream; only the open frame is checked.
            case 7: {
                input.undoRead(token);
                if (frames.length() == 0) {
                    token.throwExpected("{");
                } else {
                    JsonContentFrame frame = topStackFrame();
                    if ((frame.getTheArray() == null)) {
                        throw JsonException.withMessage("top: expected array, found object");
                    }
                }
                break;
            }
            
            case 9: {
                input.undoRead(token);
                if (frames.length() == 0) {
                    token.throwExpected("{");
                } else {
                    JsonContentFrame frame = topStackFrame();
                    if ((frame.getTheObject() == null)) {
                        throw JsonException.withMessage("top: expected object, found array");
                    }
                }
                break;
            }
            
            default: {
                token.throwExpected("{");
                throw new UndefinedException();
            }
        
        }
        return newObject;
    }

    /**
     * Closes the innermost container, which must be an array: an empty stack or an object on top
     * throws JsonException before any token is read.
     */
    public void endArray() {
        JsonContentStack frames = getStack();
        JsonContentFrame frame = topStackFrame();
        JsonArray topArray = frame.getTheArray();
        if ((topArray == null)) {
            throw JsonException.withMessage("top: expected array, found object");
        }
        // The frame is popped before reading ']', so the length checked below counts only the
        // enclosing containers.
        popStackFrame();
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        if ((token.getType() != 7)) {
            token.throwExpected("]");
        }
         
        // Inside an enclosing container, a comma must follow unless it closes too.
        if ((frames.length() != 0)) {
            token = input.read();
            int type = token.getType();
            input.undoRead(token);
            // For example, in [[1],[2]] the first inner ']' is followed by ',' which is consumed
            // here, while the second is followed by ']' which stays unread; at the top level
            // nothing after the close is checked.
            if ((true && (type != 7) &&  (type != 9))) {
                expectComma();
            }
        }
         
    }

    /**
     * Same checks as endArray, but for an object on top and a closing '}'; the comma rule after it
     * is identical.
     */
    public void endObject() {
        JsonContentStack frames = getStack();
        JsonContentFrame frame = topStackFrame();
        JsonObject topObject = frame.getTheObject();
        if ((topObject == null)) {
            throw JsonException.withMessage("top: expected object, found array");
        }
        popStackFrame();
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        if ((token.getType() != 9)) {
            token.throwExpected("}");
        }
         
        // Inside an enclosing container, a comma must follow unless it closes too.
        if ((frames.length() != 0)) {
            token = input.read();
            int type = token.getType();
            input.undoRead(token);
            if ((true && (type != 7) &&  (type != 9))) {
                expectComma();
            }
        }
         
    }

    public void expectColon() {
        JsonToken token = getTokenStream().read();
        if ((token.getType() != 4)) {
            token.throwExpected(":");
        }
    }

    public void expectComma() {
        JsonToken token = getTokenStream().read();
        if ((token.getType() != 5)) {
            token.throwExpected(",");
        }
    }

    /**
     * Returns the token itself, typed as JsonNumberValue, rather than a converted number.
     */
    public JsonNumberValue expectNumber() {
        JsonToken token = getTokenStream().read();
        if ((token.getType() != 2)) {
            token.throwExpected("number");
        }
        return (JsonNumberValue) token;
    }

    public JsonStringValue expectString() {
        JsonToken token = getTokenStream().read();
        if ((token.getType() != 3)) {
            token.throwExpected("string");
        }
        return (JsonStringValue) token;
    }

    /**
     * fromStream and fromString build a JsonTokenStream over their source; all three factories
     * hand the token stream to newStream.
     */
    public static JsonContentStream fromStream(CharStream stream) {
        return newStream(JsonTokenStream.fromStream(stream));
    }

    public static JsonContentStream fromString(String text) {
        return newStream(JsonTokenStream.fromString(text));
    }

    public static JsonContentStream fromTokens(JsonTokenStream tokens) {
        return newStream(tokens);
    }

    /**
     * Tests the next token's type against 7 (']') through the token stream's nextIs; isEndObject
     * does the same with 9.
     */
    public boolean isEndArray() {
        return getTokenStream().nextIs(7);
    }

    public boolean isEndObject() {
        return getTokenStream().nextIs(9);
    }

    public boolean lookingAt(int type) {
        return (getTokenStream().peek().getType() == type);
    }

    private JsonContentFrame popStackFrame() {
        JsonContentStack frames = getStack();
        int n = frames.length();
        if ((n == 0)) {
            throw JsonException.withMessage("pop: stack is empty");
        }
        return frames.pop();
    }

    public JsonObject readObject() {
        return JsonValue.getObject(readValue());
    }

    public String readString() {
        return JsonValue.getString(readValue());
    }

    /*
     * Reads one complete value; scalars are returned as their tokens.
     */
    public Object readValue() {
        JsonTokenStream input = getTokenStream();
        JsonToken token = input.read();
        Object result;
        switch (token.getType()) {
            // Tracing [1,2]: after '[' the close check fails, 1 is read and added, a comma is
            // required, then 2 is read and added and the close check returns the array.
            case 6: {
                JsonArray array = new JsonArray();
                result = array;
                boolean forever = true;
                while ((forever)) {
                    // input.endArray is the token stream's own check, not this class's endArray,
                    // so no frame is popped here.
                    if (input.endArray()) {
                        return result;
                    } else {
                        Object value = readValue();
                        array.add(value);
                        if (input.endArray()) {
                            return result;
                        } else {
                            expectComma();
                        }
                    }
                
                }
                // forever is never cleared, so the loop leaves only through a return or an
                // exception; this throw follows it.
                throw new UndefinedException();
            }
            
            case 8: {
                JsonObject theObject = new JsonObject();
                boolean forever = true;
                while ((forever)) {
                    if (input.endObject()) {
                        result = theObject;
                        return result;
                    } else {
                        // Each member needs a string key, a colon, then a value read recursively;
                        // theObject.set stores it under that key.
                        String field = expectString().getValue();
                        expectColon();
                        Object value = readValue();
                        theObject.set(field, value);
                        if (input.endObject()) {
                            result = theObject;
                            return result;
                        } else {
                            expectComma();
                        }
                    }
                
                }
                throw new UndefinedException();
            }
            
            // Types 1, 2 and 3 are the tokens that expectNumber, expectString and JsonBooleanValue
            // work with.
            case 1: 
            case 2: 
            case 3: {
                result = token;
                break;
            }
            
            // A token of type 0 produces a Java null result.
            case 0: {
                result = null;
                break;
            }
            
            default: {
                token.throwExpected("value");
                throw new UndefinedException();
            }
        
        }
        return result;
    }

    private void setStack(JsonContentStack value) {
        stack = value;
    }

    private void setTokenStream(JsonTokenStream value) {
        tokenStream = value;
    }

    /**
     * The top frame is the last list element, since beginArray and beginObject push with add; an
     * empty stack raises JsonException.
     */
    private JsonContentFrame topStackFrame() {
        JsonContentStack frames = getStack();
        int n = frames.length();
        if ((n == 0)) {
            throw JsonException.withMessage("top: stack is empty");
        }
        return frames.last();
    }

    /**
     * Sets only the array field, leaving the object field null, which is how the end methods tell
     * an array frame from an object frame.
     */
    private static JsonContentFrame newArrayFrame(JsonArray array) {
        JsonContentFrame x = new JsonContentFrame();
        x.setTheArray(array);
        return x;
    }

    private static JsonContentFrame newObjectFrame(JsonObject object) {
        JsonContentFrame x = new JsonContentFrame();
        x.setTheObject(object);
        return x;
    }

    private static JsonContentStream newStream(JsonTokenStream tokens) {
        JsonContentStream x = new JsonContentStream();
        x.setTokenStream(tokens);
        return x;
    }
}
