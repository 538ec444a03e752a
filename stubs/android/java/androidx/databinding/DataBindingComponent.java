/*
 * Stands in for androidx.databinding.DataBindingComponent, which the data binding compiler
 * generates per app; ViewDataBinding's constructors name it. It declares no binding adapters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
