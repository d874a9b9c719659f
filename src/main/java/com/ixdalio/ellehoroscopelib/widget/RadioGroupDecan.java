/*
 * A radio group whose checked button stands for one of three decans. getDecan reads the checked
 * button's position among the group's children, while setDecan checks a button by its fixed id.
 * The children at index 0, 1 and 2 must therefore carry radio0, radio1 and radio2 for the two
 * methods to agree.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;

public class RadioGroupDecan extends RadioGroup {

    public RadioGroupDecan(Context context) {
        super(context);
    }
	
    public RadioGroupDecan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Person.AstrologicalDecan getDecan() {
        RadioButton radioButton = (RadioButton) findViewById(getCheckedRadioButtonId());

        int indexViewgroup = indexOfChild(radioButton);
        return getDecanForViewGroupIndex(indexViewgroup);
    }

    /**
     * Any index other than 1 or 2 gives the first decan, including −1 from indexOfChild when no
     * checked button is found.
     */
    private Person.AstrologicalDecan getDecanForViewGroupIndex(int i_index) {
        switch (i_index) {
        case 0:
        default:
            return Person.AstrologicalDecan.FIRST_DECAN;
        case 1:
            return Person.AstrologicalDecan.SECOND_DECAN;
        case 2:
            return Person.AstrologicalDecan.THIRD_DECAN;
        }
    }


    /**
     * A null or unlisted decan leaves the current selection unchanged.
     */
    public void setDecan(Person.AstrologicalDecan decan) {
        if (decan == Person.AstrologicalDecan.FIRST_DECAN) {
            check(R.id.radio0);
        } else if (decan == Person.AstrologicalDecan.SECOND_DECAN) {
            check(R.id.radio1);
        } else if (decan == Person.AstrologicalDecan.THIRD_DECAN) {
            check(R.id.radio2);
        }
    }

}
