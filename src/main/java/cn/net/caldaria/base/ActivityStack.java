/*
 * Lazily created singleton that records activities in a static Stack in push order, so they can be
 * looked up by class or finished one at a time or all at once. The stack is created by the first
 * push, so every other method needs at least one push beforehand.
 */
package cn.net.caldaria.base;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    
    private static ActivityStack instance;
    public static ActivityStack getInstance()
    {
        if(instance == null)
        {
            instance = new ActivityStack();
        }
        return instance;
    }
    
    private static Stack stack;    //返回栈
    /**
     * Scans from the oldest entry and returns the first activity whose class equals cls exactly,
     * so subclasses do not match; returns null when none does.
     */
    public Activity findActivity(Class cls)
    {
        Activity result = null;
        for (int i = 0, size = stack.size(); i < size; i++) {
            Activity activity = (Activity)stack.get(i);
            if (activity != null && activity.getClass().equals(cls)) {
                result = activity;
                break;
            }
        }
        return result;
    }
    
    public void finishActivity(Activity activity)
    {
        if(activity != null)
        {
            activity.finish();
            stack.remove(activity);
        }
    }
    
    /**
     * Returns the most recently pushed activity; on an empty stack, lastElement throws
     * NoSuchElementException.
     */
    public Activity currentActivity()
    {
        return (Activity)stack.lastElement();
    }
    
    //将一个Activity压入栈中
    public void push(Activity activity)
    {
        if(stack == null)
        {
            stack = new Stack();
        }
        stack.add(activity);
    }
    
    /**
     * Finishes activities from the newest down, each removed by finishActivity, until the stack is
     * empty.
     */
    public void finishAll()
    {
        while(stack.size() > 0)
        {
            Activity activity = currentActivity();
            if(activity != null)
            {
                finishActivity(activity);
            }
        }
    }
}
