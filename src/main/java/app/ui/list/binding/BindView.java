/*
 * Marks a field with a view resource id and keeps it at runtime so reflection can read it.
 */
package app.ui.list.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int resId() default 0;
}
