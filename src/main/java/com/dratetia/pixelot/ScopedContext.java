package com.dratetia.pixelot;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import dagger.ObjectGraph;

/**
 * A screen's context: an Injector over the screen's graph. Views inflated through it get it as
 * their context, so they can inject themselves from that graph.
 */
public class ScopedContext extends ContextWrapper implements Injector {
    private final ObjectGraph mObjectGraph;
    private LayoutInflater mInflater;

    public ScopedContext(Context base, ObjectGraph objectGraph) {
        super(base);
        mObjectGraph = objectGraph;
    }

    @Override
    public <T> T get(Class<? extends T> clazz) {
        return mObjectGraph.get(clazz);
    }

    @Override
    public <T> void inject(T obj) {
        mObjectGraph.inject(obj);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return super.getSystemService(name);
    }
}
