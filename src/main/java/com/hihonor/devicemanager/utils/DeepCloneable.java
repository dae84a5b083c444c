/*
 * Gives subclasses a deep copy by serializing the whole object graph into an in-memory byte array
 * and reading it back. The clone therefore shares no mutable objects with the source.
 */
package com.hihonor.devicemanager.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DeepCloneable implements Cloneable, Serializable {
    private static Serializable deepClone(Serializable sourceObj) throws CloneNotSupportedException {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
                // Everything reachable from sourceObj must be Serializable. A non-serializable
                // field raises NotSerializableException, an IOException, which the catch below
                // turns into CloneNotSupportedException.
                objectOutputStream.writeObject(sourceObj);
            }
            // 将流反序列化成对象
            try (InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray())) {
                return (Serializable) new ObjectInputStream(inputStream).readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new CloneNotSupportedException(e.getLocalizedMessage());
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies go through serialization rather than super.clone, so transient fields come back
        // with default values.
        return deepClone(this);
    }
}
