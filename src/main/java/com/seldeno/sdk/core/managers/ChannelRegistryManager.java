/*
 * A singleton registry that maps integer ad types to adapter classes and adapter instances. On the
 * first getInstance it reads class names from the app's metadata, instantiates each as an
 * IModuleManager, and creates every adapter class that module lists, passing this registry to the
 * adapter's load method. The two SparseArray tables are filled only through registerClass and
 * registerAdapter, which this class never calls itself.
 */
package com.seldeno.sdk.core.managers;

import android.content.Context;
import android.util.SparseArray;

import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.pi.IModuleManager;

import java.lang.ref.SoftReference;

public class ChannelRegistryManager {
    /**
     * This is read only during construction, while the context is still passed in directly, so it
     * cannot have been cleared when loadAdapters reads it.
     */
    private SoftReference<Context> contextSoftReference;
    private SparseArray<Class<? extends AggAdapter>> adapterClasses = new SparseArray<>();
    private SparseArray<AggAdapter> adapters = new SparseArray<>();

    private ChannelRegistryManager(Context context) {
        contextSoftReference = new SoftReference<Context>(context);
        loadAdapters();
    }

    private static ChannelRegistryManager mInstance;

    public static ChannelRegistryManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ChannelRegistryManager.class) {
                if (mInstance == null) {
                    mInstance = new ChannelRegistryManager(context);
                }
            }
        }
        return mInstance;
    }


    private void loadAdapters() {
        Context context = contextSoftReference.get();
        if (context == null) {
            return;
        }
        String keyWord = "AggChannel_";
        for (String className : DeviceInfoUtil.getMetaDataValues(context.getApplicationContext(), keyWord)) {
            // A module that fails to load yields an empty array, so the inner loop runs zero
            // times.
            SparseArray<Class<? extends AggAdapter>> array = loadModuleManager(className);
            for (int i = 0; i < array.size(); i++) {
                loadWithClass(array.valueAt(i));
            }
        }
    }

    public void registerClass(Integer adtype, Class<? extends AggAdapter> adapterClass) {
        // The Integer is unboxed to the int key, so null throws NullPointerException; registering
        // a type again replaces the earlier entry.
        adapterClasses.put(adtype, adapterClass);
    }

    public void registerAdapter(Integer type, AggAdapter adapter) {
        adapters.put(type, adapter);
    }

    public Class<? extends AggAdapter> adapterClassForAdType(Integer type) {
        // This returns null when nothing was registered for the type.
        return adapterClasses.get(type);
    }

    public AggAdapter adapterForAdType(Integer type) {
        return adapters.get(type);
    }

    private void loadWithName(String name) {
        try {
            Class adapterClass = Class.forName(name);
            AggAdapter aggAdapter = (AggAdapter) adapterClass.newInstance();
            aggAdapter.load(this);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    private void loadWithClass(Class classAdapter) {
        try {
            // Each adapter needs a public no-argument constructor; reflective failures are printed
            // and skipped, while a class that is not an AggAdapter throws an uncaught
            // ClassCastException out of the constructor and getInstance.
            AggAdapter aggAdapter = (AggAdapter) classAdapter.newInstance();
            aggAdapter.load(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    private SparseArray<Class<? extends AggAdapter>> loadModuleManager(String name) {
        SparseArray<Class<? extends AggAdapter>> adapterClasses = new SparseArray<>();
        try {
            Class moduleManagerClass = Class.forName(name);
            IModuleManager moduleManager = (IModuleManager) moduleManagerClass.newInstance();
            adapterClasses = moduleManager.getAdapterClasses();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return adapterClasses;
    }

}
