/* Stand-in for android.databinding.ObservableField of the data-binding runtime (com.android.databinding:library,
   not served): a value whose bindings are told when it is set. */
package android.databinding;

import java.io.Serializable;

public class ObservableField<T> extends BaseObservable implements Serializable {
    private T mValue;

    public ObservableField() {
    }

    public T get() {
        return mValue;
    }

    /**
     * Setting another value tells the callbacks with field id 0, the id the generated bindings check.
     */
    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyPropertyChanged(0);
        }
    }
}
