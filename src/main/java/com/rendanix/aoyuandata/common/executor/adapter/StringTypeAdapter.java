/*
 * Gson adapter for String that reads JSON null as an empty string and a boolean as its text, and
 * writes a null String as JSON null.
 */
package com.rendanix.aoyuandata.common.executor.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        writeString(out, value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        return readString(in);
    }

    public String readString(JsonReader in) throws IOException {
        String result = "";
        if (in.peek() == JsonToken.NULL) {
            // nextNull consumes the token so the reader moves on; for example {"name":null} reads
            // name as "".
            in.nextNull();
            return result;
        }
        if (in.peek() == JsonToken.BOOLEAN) {
            return Boolean.toString(in.nextBoolean());
        }
        // nextString also accepts number tokens, so 12 reads as "12"; booleans were handled above
        // because nextString rejects them.
        return in.nextString();
    }

    public void writeString(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(value);
    }
}
