/*
 * Appends a stored Property or Event to the list handed in as the second argument and returns that
 * same list, so it acts as a list-accumulating BiFunction. The int kind picks the cast: 0 means
 * item is a Property, any other value means an Event.
 */
package com.hihonor.devicemanager.device;

import com.hihonor.devicemanager.Event;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.List;
import java.util.function.BiFunction;

public final class CollectListFunction implements BiFunction {
    public final int kind;
    public final DeepCloneable item;

    public CollectListFunction(DeepCloneable item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object key, Object value) {
        // The key is cast to String but never read, and a null or non-List value throws before
        // anything is added.
        switch (this.kind) {
            case 0:
                Property property = (Property) this.item;
                String str = (String) key;
                List list = (List) value;
                list.add(property);
                return list;
            default:
                Event event = (Event) this.item;
                String eventKey = (String) key;
                List eventList = (List) value;
                eventList.add(event);
                return eventList;
        }
    }
}
