/*
 * Keeps a stack of live activities as a process-wide singleton. Activities push themselves on
 * create and remove themselves on destroy; the last one pushed is the current one. Other code can
 * finish every activity of a given class.
 */
package com.obvavio.cdw.config;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * @description Activity栈管理
 **/
public class ActivityPageManager {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static ActivityPageManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityPageManager() {
	}

	public static ActivityPageManager getInstance() {
		if (instance == null) {
			instance = new ActivityPageManager();
		}
		return instance;
	}

	/**
	 * 入栈(onCreate)
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 出栈(onDestroy)
	 */
	public void removeActivity(Activity activity) {
		// Removes the first matching entry; nothing happens if the activity is not in the stack.
		activityStack.remove(activity);
	}

	/**
	 * 当前Activity(最后入栈的),栈空时为null
	 */
	public Activity currentActivity() {
		// An empty stack gives null here, because lastElement would throw NoSuchElementException.
		if (activityStack.isEmpty()) {
			return null;
		}
		// The most recently added activity still in the stack.
		return activityStack.lastElement();
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Uses the iterator's remove so that removing entries during the loop does not throw
		// ConcurrentModificationException.
		Iterator<Activity> it = activityStack.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			// Matches the exact class only, not subclasses, and finishes every instance of that
			// class that is found.
			if (activity.getClass().equals(cls)) {
				it.remove();
				activity.finish();
			}
		}
	}
}
