/*
 * Empty marker interface that BaseSelection implements.
 */
package app.sheet.selection;

public interface Selectable {
}
