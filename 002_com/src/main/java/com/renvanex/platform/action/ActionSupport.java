/*
 * An action that runs once started and tells its observers how it ended, in the order they were
 * added.
 */
package com.renvanex.platform.action;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionSupport {

    private final List<ActionObserver> observers = new ArrayList<ActionObserver>();

    public void addObserver(ActionObserver observer) {
        observers.add(observer);
    }

    public abstract void actionStart();

    protected void notifySuccess(Object result) {
        for (ActionObserver observer : observers) {
            observer.onSuccess(result);
        }
    }

    protected void notifyFailure(int errorCode, String message) {
        for (ActionObserver observer : observers) {
            observer.onFailure(errorCode, message);
        }
    }
}
