/*
 * Stand-in for droidQuery's $, which no registry serves: with() takes one view of an activity,
 * val() gives its text, change() calls a function on each change of the text and click() on each
 * click.
 */
package self.philbrown.droidQuery;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class $ {
    private final View view;

    private $(View view) {
        this.view = view;
    }

    public static $ with(Activity activity, int id) {
        return new $(activity.findViewById(id));
    }

    public Object val() {
        return ((TextView) view).getText();
    }

    public $ change(final Function function) {
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                function.invoke($.this);
            }
        });
        return this;
    }

    public $ click(final Function function) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.invoke($.this);
            }
        });
        return this;
    }
}
