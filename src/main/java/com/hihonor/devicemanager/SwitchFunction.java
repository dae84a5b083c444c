/*
 * A single Function class stands in for seven mappings, picked by the int given to the
 * constructor: 0 unwraps a property value, 1, 3 and 5 read a service id, and 2, 4 and every other
 * value call the Device identity helpers.
 */
package com.hihonor.devicemanager;

import java.util.function.Function;

// Dispatches to one of several mapping functions chosen by the selector.
public final class SwitchFunction implements Function {

    public final int selector;

    public SwitchFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object apply(Object arg) {
        switch (selector) {
            case 0:
                return PropertyModel.unwrapValue((PropertyModel.InnerValue) arg);

            case 1:
                return ((ServiceModel) arg).getServiceId();

            case 2:
                return Device.serviceModelIdentity((ServiceModel) arg);

            case 3:
                return ((Service) arg).getServiceId();

            case 4:
                return Device.serviceIdentity((Service) arg);

            case 5:
                return ((Service) arg).getServiceId();

            // Every selector above 5, and any negative one, ends here and treats the argument as a
            // Service.
            default:
                return Device.reportedServiceIdentity((Service) arg);
        }
    }
}
