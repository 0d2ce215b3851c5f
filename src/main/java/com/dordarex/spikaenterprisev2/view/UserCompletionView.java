/*
 * A token field whose tokens are UserModel objects, used by ChooseUsersView as the recipient box.
 * The library calls getViewForObject to draw each token, and calls defaultObject to turn typed
 * text into a token. ChooseUsersView removes tokens whose userid is null again, and this covers
 * the blank objects made here.
 */
package com.dordarex.spikaenterprisev2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.tokenautocomplete.TokenCompleteTextView;

public class UserCompletionView extends TokenCompleteTextView<UserModel> {

    public UserCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the token layout with this view's parent so its layout params apply, but without
     * attaching it; the name is followed by ", " and a null token gets empty text.
     */
    @Override
    protected View getViewForObject(UserModel userToken)  {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) l.inflate(R.layout.user_token, (ViewGroup) UserCompletionView.this.getParent(), false);

        if(userToken!=null) {
            String text = userToken.name + ", ";
            TextView txtName = (TextView) view.findViewById(R.id.name);
            txtName.setText(text);
        }else{
            TextView txtName = (TextView) view.findViewById(R.id.name);
            txtName.setText("");
        }

        return view;
    }

    /**
     * The typed text is ignored and a blank UserModel is always returned.
     */
    @Override
    protected UserModel defaultObject(String s) {
        return new UserModel();
    }
}
