/*
 * Holds the services the cache code shares, a logger, an event target that runs callbacks, a
 * persistence store and a user-agent string, and builds a default for each one still null when
 * initialize() runs. Each default prefers Android platform classes reached by reflection and falls
 * back to a plain JVM version when such a class is missing, which shows up as
 * ClassNotFoundException. Other reflection failures are wrapped in an unchecked library exception
 * instead of falling back. The getters only return fields, so they yield null until initialize()
 * or a subclass sets a value.
 */
package com.a.cache.query;

import com.client.cache.EventTarget;
import com.client.cache.FirebaseException;
import com.client.cache.LogLevel;
import com.client.cache.Logger;
import com.client.cache.Persistence;
import com.client.cache.SdkInfo;
import com.client.cache.utilities.AndroidLogger;
import com.client.cache.utilities.ComponentLogger;
import com.client.cache.utilities.JvmLogger;
import com.client.cache.utilities.MemoryPersistence;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppContext 
{
	/**
	 * Protected so a subclass can preset any service before initialize(); each init step keeps a
	 * value already set.
	 */
	protected Logger logger;
	protected EventTarget eventTarget;
	protected Persistence persistence;
	protected List<String> components;
	protected String userAgent;
	/**
	 * Read, with components, only when a default logger is built, so later changes don't reach it.
	 */
	protected LogLevel logLevel = LogLevel.INFO;
	
	/**
	 * Makes initialize() run once; fields set back to null afterwards are not filled again.
	 */
	private boolean initialized = false;
	
	void initialize()
	{
		if (!this.initialized)
		{
			this.initialized = true;
			// Logger first, because the Android event target asks for a component logger while
			// being built; persistence last, receiving this context once the other services exist.
			this.initLogger();
			this.initUserAgent();
			this.initEventTarget();
			this.initPersistence();
		}
	}
	
	public ComponentLogger getLogger(String component)
	{
		// Wraps whatever logger is set at call time, which before initialize() may be null.
		return new ComponentLogger(this.logger, component);
	}
	
	public ComponentLogger getComponentLogger(String component, String apiTag)
	{
		return new ComponentLogger(this.logger, component, apiTag);
	}

	public EventTarget getEventTarget()
	{
		return this.eventTarget;
	}

	public Persistence getPersistence()
	{
		return this.persistence;
	}

	public String getUserAgent()
	{
		return this.userAgent;
	}
	
	private void initLogger()
	{
		if (this.logger == null)
		{
			this.logger = this.createLogger();
		}
	}
	
	private void initPersistence() 
	{
	    if (this.persistence == null) 
	    {
	        this.persistence = new MemoryPersistence(this);
	    }
	}
	
	private void initEventTarget() 
	{
        if (this.eventTarget == null) 
        {
            this.eventTarget = this.createEventTarget();
        }
    }
	
	private Logger createLogger()
	{
		Logger logger = createAndroidLogger();
        if (logger == null) 
        {
        	logger = new JvmLogger(this.logLevel, this.components);
        }
        return logger;
	}
	
	private Logger createAndroidLogger()
	{
		Logger logger = null;
        // A missing Android class leaves null so createLogger falls back to JvmLogger;
        // NoSuchMethodException is treated as an error instead.
        try 
        {
        	logger = new AndroidLogger(this.logLevel, this.components);
        }
        catch (ClassNotFoundException e) 
        {
        }
        catch (NoSuchMethodException e) 
        {
        	throw new FirebaseException("Error creating Android logger", e);
        }
        return logger;
	}
	
	private EventTarget createEventTarget() 
	{
        EventTarget eventTarget = createAndroidEventTarget();
        if (eventTarget == null) 
        {
        	eventTarget = createThreadPoolEventTarget();
        }
        if (eventTarget == null) 
        {
            throw new FirebaseException("Unable to create an event target");
        }
        return eventTarget;
    }
	
	private EventTarget createAndroidEventTarget() 
	{
        EventTarget eventTarget = null;
        try 
        {
            // On a plain JVM this lookup throws ClassNotFoundException and the method returns
            // null, letting createEventTarget use the thread pool.
            Method rootPath = Class.forName("android.os.Environment").getMethod("getRootDirectory");
            Object result = rootPath.invoke(null);
            System.out.println("Result: " + result.toString());
            
            Class<?> looperClass = Class.forName("android.os.Looper");
            // A Handler on the main Looper runs each posted Runnable on Android's main thread;
            // post is looked up once and reused for every event.
            final Object handlerLooper = looperClass.getMethod("getMainLooper").invoke(null);
            
            Class<?> handlerClass = Class.forName("android.os.Handler");
            Constructor<?> handlerConstructor = handlerClass.getDeclaredConstructor(looperClass);
            final Method postMethod = handlerClass.getMethod("post", Runnable.class);
            
            final Object handler = handlerConstructor.newInstance(handlerLooper);
            
            eventTarget = new EventTarget() 
            {
            	// Built along with the target, so initLogger must have run first.
            	private final ComponentLogger componentLogger = AppContext.this.getLogger("AndroidEventTarget");
            	
                @Override
                public void postEvent(Runnable runnable) {
                	// Failures are logged, not thrown, so the event is lost and the caller goes
                	// on.
                	try {
						postMethod.invoke(handler, runnable);
					} catch (IllegalAccessException e) {
						this.componentLogger.error("Failed to post event", e);
					} catch (InvocationTargetException e) {
						this.componentLogger.error("Failed to post event", e);
					}
                }
            };
        } 
        catch (ClassNotFoundException e) 
        {
        } 
        catch (NoSuchMethodException e) 
        {
    		throw new FirebaseException("Error creating Android event target", e);
		} 
        catch (InvocationTargetException e) 
        {
			throw new FirebaseException("Error creating Android event target", e);
		} 
        catch (IllegalAccessException e) 
        {
			throw new FirebaseException("Error creating Android event target", e);
		} 
        catch (InstantiationException e) 
        {
			throw new FirebaseException("Error creating Android event target", e);
		}

		return eventTarget;
    }
	
	private EventTarget createThreadPoolEventTarget() 
	{
        final LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();

        // One thread and an unbounded queue: events run one at a time in the order posted; the
        // zero keep-alive has no effect on a core thread.
        final ThreadPoolExecutor executor =
                new ThreadPoolExecutor(1, 1, 0l, TimeUnit.NANOSECONDS, blockingQueue,
                        new ThreadFactory() {
                            private final ThreadFactory delegate = Executors.defaultThreadFactory();
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = delegate.newThread(r);
                                thread.setName("FirebaseEventTarget");
                                return thread;
                            }
                        });

        EventTarget eventTarget = new EventTarget() 
        {
            @Override
            public void postEvent(Runnable runnable) 
            {
                executor.execute(runnable);
            }
        };
        return eventTarget;
    }
	
	private void initUserAgent()
	{
        if (this.userAgent == null) 
        {
        	this.userAgent = buildUserAgent();
        }
    }
	
	private String buildUserAgent() 
	{
        String userAgent = buildAndroidUserAgent();
        if (userAgent == null) 
        {
        	userAgent = buildJvmUserAgent();
        }
        return userAgent;
    }
	
	private String buildAndroidUserAgent() 
	{
        String userAgent = null;
        try 
        {
            // Reads the static SDK_INT by reflection; a missing class returns null, while field
            // lookup or access errors throw.
            Class<?> buildVersionClass = Class.forName("android.os.Build$VERSION");
            Field sdkIntField = buildVersionClass.getDeclaredField("SDK_INT");
            Object sdkIntValue = sdkIntField.get(null);
            userAgent = formatUserAgent(sdkIntValue.toString(), "Android");
        } 
        catch (ClassNotFoundException e) 
        {
        } 
        catch (NoSuchFieldException e) 
        {
    		throw new FirebaseException("Error building Android User-Agent", e);
		} 
        catch (IllegalAccessException e) 
        {
    		throw new FirebaseException("Error building Android User-Agent", e);
		}

        return userAgent;
    }

    private String buildJvmUserAgent() {
        // Both reads have defaults, so the result is never null; with neither property set it ends
        // in /Unknown/Unknown JVM.
        String jvmName = System.getProperty("java.vm.name", "Unknown JVM");
        String version = System.getProperty("java.specification.version", "Unknown");
        return formatUserAgent(version, jvmName);
    }

    private String formatUserAgent(String version, String extra) {
        // Slash-joins a fixed prefix, the SDK version, the platform version and the platform name;
        // Android with SDK_INT 30 ends in /30/Android.
        return "Firebase/5/" + SdkInfo.getSdkVersion() + "/" + version + "/" + extra;
    }
}
