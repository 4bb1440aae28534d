/*
 * Screen with a message field whose send button starts an AsyncTask. The task shows a progress
 * dialog and builds a MailSenderClass from credentials in MainActivity's static fields. It sends
 * the typed text with the client phone as the title. On success it shows a toast and closes the
 * screen. On failure it posts an error toast from the background thread.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Mail_send extends Activity {
    private Button buttonSend;
    private EditText textMessage;
    Context mainContext;


    String title;
    String text;
    String where;

    String im;
    String pass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);
        mainContext = this;
        buttonSend = (Button) findViewById(R.id.buttonSend);
        textMessage = (EditText) findViewById(R.id.editTextMessage);

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sender_mail_async async_sending=new sender_mail_async();
                // An AsyncTask can run only once, so each click creates a new task.
                async_sending.execute();
            }
        });

    }


    private class sender_mail_async extends AsyncTask<Object, String, Boolean> {

        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground, so the dialog is up while sending.
            WaitingDialog = ProgressDialog.show(Mail_send.this, "Отправка данных", "Отправляем сообщение...", true);
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // Runs on the UI thread after doInBackground and closes the dialog in both outcomes.
            WaitingDialog.dismiss();
            if (success) {
                Toast.makeText(mainContext, "Отправка завершена!!!", Toast.LENGTH_LONG).show();
                ((Activity)mainContext).finish();
            }

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // All inputs are read at send time, so MainActivity's static values must already
                // be filled in.
                title=MainActivity.client_phone;
                text= textMessage.getText().toString();
                where=MainActivity.where_mail;
                im=MainActivity.im_mail;
                pass=MainActivity.im_password;
                MailSenderClass sender = new MailSenderClass(im, pass);
                sender.sendMail(title, text, im, where, "");
                // true is returned only when sendMail completes without throwing. Any exception
                // leads to the error toast and false.
                return true;

            } catch (Exception e) {
                // Toast можно показать только в UI-потоке
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mainContext, "Ошибка отправки сообщения!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // On an error the screen stays open with the typed message.
            return false;
        }
    }


}
