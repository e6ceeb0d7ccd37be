package app.ui.list.binding;

import android.view.View;

import java.lang.reflect.Field;

public abstract class ViewInjector {
    /**
     * Creates a new instance of <code>clazz</code> class and binds all the {@link BindView} properties to
     * their corresponding resources <code>v</code>.
     * @param clazz The class to be instantiated when inflating the views
     * @param v The view to extract the properties from
     * @return The {@link ViewInjector} subclass with all the views binded.
     */
    public static <T> T bindViews(Class<T> clazz, View v) {
        // Stays null if instantiation fails, and that null is returned.
        T holder = null;
        try {
            // Needs a public no-argument constructor; otherwise the exception is caught below.
            holder = clazz.newInstance();

            // Only public fields are seen, including inherited ones, so private @BindView fields
            // are never set.
            Field[] fields = holder.getClass().getFields();

            for (Field field : fields) {
                if (field.getAnnotation(BindView.class) != null) {
                    // If the field type cannot hold the found view, the exception stops binding of
                    // all later fields.
                    field.set(holder, v.findViewById(field.getAnnotation(BindView.class).resId()));
                }
            }

        } catch (Exception e) {
            // Failures are only printed, so the caller can get null or a partly bound holder.
            e.printStackTrace();
        }

        return holder;
    }
}
