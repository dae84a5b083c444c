package app.callback;

/**
 * 更新回调基类
 */
public abstract class UpdateCallbackBase extends DeviceUpdateCallback.DeviceUpdateCallbackStub {
}
