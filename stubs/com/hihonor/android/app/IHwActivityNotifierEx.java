package com.hihonor.android.app;

import android.os.Bundle;

/**
 * Stand-in for the phone firmware's activity notifier callback: call() receives the event's extras.
 */
public abstract class IHwActivityNotifierEx {
    public abstract void call(Bundle extras);
}
