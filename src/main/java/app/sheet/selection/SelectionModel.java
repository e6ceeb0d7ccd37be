/*
 * Empty generic interface over part and layer types, implemented by BaseSelection.
 */
package app.sheet.selection;

public interface SelectionModel<T_PART_TYPE, T_LAYER_TYPE> {
    
}
