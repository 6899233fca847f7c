package com.jq.arenglish.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric, and no more: it starts the launcher activity, runs the main
 * looper while the network answers in real time, starts the activities and services the app asks for
 * and closes the activities that finish, as Android would. Intents for other apps are only kept.
 */
public class AppHost {
    /**
     * One step is 100 ms of the looper's clock, so run(250) takes 3 steps and moves the clock 300
     * ms.
     */
    static final long STEP = 100;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> external = new ArrayList<>();
    /**
     * Ordered bottom to top; the last entry is the activity the user sees.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Holds "resumed", "paused" or "stopped" for each controller on the stack, so a lifecycle call
     * is never made twice; entries go with destroy.
     */
    private final Map<ActivityController<?>, String> states = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts across all services, as Android numbers start requests 1, 2, 3.
     */
    private int startId;

    /** Starts the app the way the launcher does: the package's MAIN/LAUNCHER activity. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return top();
    }

    public Activity top() {
        // Null once the last activity has finished and been destroyed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for the given time of the looper's clock. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += STEP) {
            step();
        }
    }

    /** Runs the app until done says so, at most the given time of the looper's clock. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        for (long t = 0; t < millis; t += STEP) {
            if (done.getAsBoolean()) {
                return true;
            }
            step();
        }
        return done.getAsBoolean();
    }

    public void step() {
        // Runs the tasks due in this step, such as the requests the app posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        try {
            // Lets the network threads answer in real time before the main looper runs again.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Runs what the answers posted, with the clock left where it is.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each queue is drained, so several starts from one step are all handled in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        // Iterates over a copy, as destroy removes from the stack.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c.get() == top();
                destroy(c);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    // A paused activity only resumes; onRestart belongs to one that was stopped.
                    if ("stopped".equals(states.get(below))) {
                        below.restart();
                    }
                    below.resume().visible();
                    states.put(below, "resumed");
                }
            }
        }
    }

    /** Closes what is still open, as when the app's process ends (a receiver kept would outlive a test). */
    public void close() {
        // Top first, the reverse of the order they were started.
        while (!stack.isEmpty()) {
            destroy(stack.get(stack.size() - 1));
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        // a new process reads the FileProvider's paths anew; its static cache would keep this run's folders
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        // Services are keyed by class name: a second start reuses the controller, so onCreate runs
        // once and only onStartCommand repeats.
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> cls;
        try {
            // No component, another package or a class not on the classpath all end in external,
            // and no activity is started.
            cls = component == null || !component.getPackageName().equals(app.getPackageName()) ? null
                    : (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            external.add(intent);
            return;
        }
        // Destroys the first instance of cls and everything above it; a new instance is then
        // started, not the old one reused.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) {
                        destroy(stack.get(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Mirrors Android's order: the old top pauses, the new one is set up, then the old one
        // stops.
        if (below != null && "resumed".equals(states.get(below))) {
            below.pause();
            states.put(below, "paused");
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        states.put(c, "resumed");
        // One that finished while the new one started is destroyed on the next step, so it is not
        // stopped here.
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            states.put(below, "stopped");
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        String state = states.get(c);
        // A paused activity skips pause but is still stopped; a stopped one goes straight to
        // destroy.
        if ("resumed".equals(state)) {
            c.pause();
        }
        if (!"stopped".equals(state)) {
            c.stop();
        }
        c.destroy();
        stack.remove(c);
        states.remove(c);
    }
}
