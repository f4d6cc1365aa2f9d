package com.ixridor.adformtrackingsdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

/**
 * Custom serialization bridges.
 */
public class Serializer {

    /**
     * Used to deserialize a data blob to an extras HashMap.
     * @param data - serialized data.
     * @return deserialized extras, null if error occurs.
     */
    public static <Type> HashMap<String, Type> deserializeExtras(byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(byteIn);
            HashMap<String, Type> extras = (HashMap<String, Type>) in.readObject();
            in.close();
            byteIn.close();
            return extras;
        } catch (StreamCorruptedException e) {
        } catch (ClassNotFoundException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Serializes an extras HashMap.
     * @return byte array with data, null if error occurs during
     * serialization.
     */
    public static <Type> byte[] serializeExtras(HashMap<String, Type> extras) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(extras);
            out.close();
            byteOut.close();
            return byteOut.toByteArray();

        } catch (IOException e) {
        }

        return null;
    }



}
