/*
 * Builds MotionEvent objects through a 15-parameter static MotionEvent.obtain overload, and sets
 * the action button on an existing event, both by reflection. The class and both Method objects
 * are cached in static fields after the first lookup, so every instance and thread share them.
 * Each failure is caught, logged by type, and turned into a null result or a silent return.
 */
package app.reflect;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenravik.util.Logger;

public final class ReflectMotionEvent {
    private static final Logger log = Logger.getInstance();
    private static Class motionEventClass = null;
    private static Method obtainMethod = null;
    private static Method setActionButtonMethod = null;
    /**
     * Held as Object and never replaced after construction; setActionButton acts on this event in
     * place.
     */
    private Object event;

    public ReflectMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static MotionEvent obtainMotionEvent(long downTime, long eventTime, int action, int countPoints, MotionEvent.PointerProperties[] pointerProps, MotionEvent.PointerCoords[] pointerCoords, int tmpMetaState, float xPrecision, float yPrecision, int deviceId, int virtualActionButton, int edgeFlags) {
        MotionEvent motionEvent=null;
        log.debug("ReflectMotionEvent", "obtain in");
        try {
            if (motionEventClass == null) {
                motionEventClass = MotionEvent.class;
            }
            if (obtainMethod == null) {
                // The parameter type list must match the target overload exactly, in count and
                // order, or getDeclaredMethod throws NoSuchMethodException and the method returns
                // null.
                obtainMethod = motionEventClass.getDeclaredMethod("obtain", new Class[]{Long.TYPE, Long.TYPE, Integer.TYPE, Integer.TYPE, MotionEvent.PointerProperties[].class, MotionEvent.PointerCoords[].class, Integer.TYPE, Integer.TYPE, Float.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
            }
            // Caller values fill 12 of the 15 slots; positions 7, 12 and 15 get the fixed literals
            // 0, 0 and 131072, so callers cannot set those. The null receiver selects the static
            // overload.
            Object obj = obtainMethod.invoke(null, new Object[]{Long.valueOf(downTime), Long.valueOf(eventTime), Integer.valueOf(action), Integer.valueOf(countPoints), pointerProps, pointerCoords, 0, Integer.valueOf(tmpMetaState), Float.valueOf(xPrecision), Float.valueOf(yPrecision), Integer.valueOf(deviceId), 0, Integer.valueOf(virtualActionButton), Integer.valueOf(edgeFlags), 131072});
            // Any non-MotionEvent result leaves the return value null.
            if (obj instanceof MotionEvent) {
                motionEvent= (MotionEvent) obj;
            }
        } catch (IllegalArgumentException e) {
            log.error("ReflectMotionEvent", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectMotionEvent", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectMotionEvent", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectMotionEvent", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectMotionEvent", "SecurityException");
        }
        return motionEvent;
    }

    public final void setActionButton() {
        log.debug("ReflectMotionEvent", "setActionButton in, button is 1");
        try {
            if (motionEventClass == null) {
                motionEventClass = MotionEvent.class;
            }
            // Checked after the class is cached but before the method lookup, so a null event
            // costs no reflective lookup.
            if (this.event == null) {
                log.error("ReflectMotionEvent", "mMotionEvent is null");
                return;
            }
            if (setActionButtonMethod == null) {
                setActionButtonMethod = motionEventClass.getDeclaredMethod("setActionButton", new Class[]{Integer.TYPE});
            }
            // The button value is always 1; there is no parameter to choose another.
            setActionButtonMethod.invoke(this.event, 1);
        } catch (IllegalArgumentException e) {
            log.error("ReflectMotionEvent", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectMotionEvent", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectMotionEvent", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectMotionEvent", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectMotionEvent", "SecurityException");
        }
    }
}
