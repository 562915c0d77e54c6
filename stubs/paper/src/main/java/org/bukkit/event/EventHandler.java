// Stand-in for the Paper API: marks a listener method that the server calls for each event of its parameter's type.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks Paper's priority setting.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {

    /** When true, the method is not called for an event that a listener has cancelled. */
    boolean ignoreCancelled() default false;
}
