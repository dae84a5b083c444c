/*
 * One-shot Future whose value arrives over binder. setResult, called directly or through
 * transaction 2 of RemoteCallableFutureStub, stores the ParcelableObject and opens a one-count
 * latch. Both get methods wait on that latch and then unwrap the object with getObj, or return
 * null for a null result. The future cannot be cancelled, and isDone becomes true once setResult
 * has run.
 */
package com.hihonor.devicemanager;

import com.hihonor.devicemanager.parcelabledata.ParcelableObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class RemoteFuture extends RemoteCallableFutureStub implements Future {

    private final CountDownLatch latch = new CountDownLatch(1);

    private ParcelableObject result;

    @Override
    public final boolean cancel(boolean z) {
        return false;
    }

    @Override
    public final Object get() throws InterruptedException {
        this.latch.await();
        ParcelableObject parcelableObject = this.result;
        return parcelableObject == null ? null : parcelableObject.getObj();
    }

    public final ParcelableObject getResult() {
        return this.result;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return this.latch.getCount() == 0;
    }

    public final void setResult(ParcelableObject parcelableObject) {
        // The result is stored before countDown, so a thread released by the latch reads it; a
        // second call replaces the value but leaves the latch, which is already at zero,
        // unchanged.
        this.result = parcelableObject;
        this.latch.countDown();
    }

    @Override
    public final Object get(long j, TimeUnit timeUnit) throws InterruptedException,
        TimeoutException {
        if (this.latch.await(j, timeUnit)) {
            ParcelableObject parcelableObject = this.result;
            return parcelableObject == null ? null : parcelableObject.getObj();
        }
        throw new TimeoutException("Timed out waiting for result");
    }
}
