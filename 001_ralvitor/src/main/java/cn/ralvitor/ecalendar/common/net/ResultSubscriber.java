package cn.ralvitor.ecalendar.common.net;

import d.k;

/**
 * All three overrides have empty bodies, so every call is ignored.
 */
public class ResultSubscriber<T> extends k<T> {
    @Override
    public void a_(T result) {

    }

    @Override
    public void a(Throwable exception) {

    }

    @Override
    public void a() {

    }
}
