// Stand-in for the vendor animation-scene library's exception for a missing or malformed scene parameter.
package com.hihonor.hnanimscene;

public class ParameterInvalidException extends Exception {
    public ParameterInvalidException(String message) {
        super(message);
    }
}
