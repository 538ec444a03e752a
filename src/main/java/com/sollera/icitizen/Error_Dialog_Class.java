/*
 * Builds and shows a modal dialog from the error_dialog layout with a given title and message. The
 * title text decides which buttons are visible and whether the header shows at all. Every
 * clickable view only dismisses the dialog, and nothing is reported back to the caller.
 */
package com.sollera.icitizen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollera.icitizen.view.shadowview.ShadowView;

public class Error_Dialog_Class
{
    public void showDialog(final Activity activity, String title, String msg)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside are ignored, so only the three listeners below can close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);

        RelativeLayout relativelayout =  dialog.findViewById(R.id.dialog_header);
        ShadowView confirmButtonContainer =  dialog.findViewById(R.id.confirm_button_container);
        FrameLayout frameLayout = dialog.findViewById(R.id.canselButton);

// Two exact titles show the confirm button and hide the cancel frame, any other non-empty title
// shows the cancel frame instead, and an empty title hides the whole header. The match is exact,
// so different wording or case falls to the second branch. A null title throws here.
if (title.equals("Внимание")||title.equals("Указан неверный email")){
    confirmButtonContainer.setVisibility(View.VISIBLE);
    frameLayout.setVisibility(View.GONE);
}else if(!title.equals("")){
    frameLayout.setVisibility(View.VISIBLE);
    confirmButtonContainer.setVisibility(View.GONE);
}else{
    relativelayout.setVisibility(View.GONE);
    confirmButtonContainer.setVisibility(View.VISIBLE);
    frameLayout.setVisibility(View.GONE);
    }


         // The title is set even when the header was hidden above.
         TextView headerTitle = dialog.findViewById(R.id.header_title);
        headerTitle.setText(title);

        TextView bodyText = dialog.findViewById(R.id.dialog_body_text);
        bodyText.setText(msg);

        ImageView imageView = dialog.findViewById(R.id.header_close_icon);
        Button dialogButton = dialog.findViewById(R.id.confirm_button);
        Button declineButton = dialog.findViewById(R.id.decline_button);

        // Each listener only dismisses; showDialog returns as soon as the dialog is shown, before
        // the user answers.
        dialogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
               dialog.dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
