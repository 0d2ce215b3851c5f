/*
 * Provides a test screen that drives the MainSpikaSDK singleton and prints each result in
 * tvOutput. Most buttons open an SDKDialogForData form; its onRun hands the entered values to a
 * matching call method, which invokes the SDK and writes the listener's log, data or error code to
 * the screen. Sending a file goes through the system content picker: onActivityResult turns the
 * pick into a file path, onFileSelected uploads it, and on success sendMessageFile asks for a
 * recipient so that callSendFileMessage can post a message built from the upload response. A
 * download shows its progress in a DownloadFileDialog and displays the downloaded file as an image
 * in the rlForImage overlay.
 */
package com.dordarex.spikaenterprisev2.SDK;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.DownloadFileDialog;
import com.dordarex.spikaenterprisev2.dialogs.UploadFileDialog;
import com.dordarex.spikaenterprisev2.utils.BuildTempFileAsync;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import studio.calvotro.spikasdk.MainSpikaSDK;
import studio.calvotro.spikasdk.listener.SpikaSDKListener;
import studio.calvotro.spikasdk.listener.SpikaSDKProgressListener;
import studio.calvotro.spikasdk.models.PostSendMessage;

public class SDKActivity extends BaseActivity
{
    @Bind(R.id.initButton)
    Button initButton;
    @Bind(R.id.singinButton)
    Button signinButton;
    @Bind(R.id.sendMessageButton)
    Button sendMessageButton;
    @Bind(R.id.sendFileButton)
    Button sendFileButton;
    @Bind(R.id.getMessageButton)
    Button getMessageButton;
    @Bind(R.id.downloadButton)
    Button downloadButton;
    /**
     * Single output area shared by every SDK callback on this screen; each new result replaces the
     * previous text.
     */
    @Bind(R.id.tvOutput)
    TextView tvOutput;
    @Bind(R.id.showImage)
    ImageView showImage;
    /**
     * Overlay that holds showImage; a finished download makes it visible and a tap on it hides it
     * again.
     */
    @Bind(R.id.rlForImage)
    RelativeLayout rlForImage;

    /**
     * Opens this screen from any activity with a plain explicit intent and no extras.
     */
    public static void startActivity(Activity activity)
    {
        Intent intent = new Intent(activity, SDKActivity.class);

        if (activity instanceof BaseActivity) ((BaseActivity)activity).startActivity(intent);
        else activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        // Binding has to follow setContentView so that the @Bind fields resolve against the
        // inflated layout; the listener setup below dereferences those fields.
        ButterKnife.bind(this);
        initButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                init();
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                signIn();
            }
        });

        sendMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendMessage();
            }
        });

        sendFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendFile();
            }
        });

        getMessageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getMessages();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                downloadFile();
            }
        });

        // A tap anywhere on the overlay hides it again, dismissing the downloaded image.
        rlForImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlForImage.setVisibility(View.GONE);
            }
        });
    }

    private void init()
    {
        // The form keys base_url and api_key are the tags the dialog uses for its result map;
        // onRun must read the same keys, or get() returns null.
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        dialog.addEditText("Base Url", "base_url", "");
        dialog.addEditText("Api key", "api_key", "");
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                String urlBase = data.get("base_url");
                String apiKey = data.get("api_key");
                callInit(urlBase, apiKey);
            }
        });
    }

    /**
     * Passes the key first and the URL second, the reverse of this method's parameter order. No
     * progress indicator is shown here, and only onLog writes to the screen.
     */
    private void callInit(String urlBase, String apiKey)
    {
        MainSpikaSDK.getInstance().init(apiKey, urlBase, new SpikaSDKListener()
        {
            @Override
            public void onLog(final String message)
            {
                tvOutput.setText(message);
            }

            @Override
            public void onData(String data)
            {

            }

            @Override
            public void onError(int code)
            {

            }
        });
    }

    private void signIn()
    {
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        dialog.addEditText("Organization", "org", "");
        dialog.addEditText("Username", "user_name", "");
        // The fourth argument sets a password input type for this field only; the other fields
        // keep the EditText default.
        dialog.addEditText("Password", "user_pass", "", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                String organization = data.get("org");
                String userName = data.get("user_name");
                String pass = data.get("user_pass");
                callSignIn(organization, userName, pass);
            }
        });
    }

    private void callSignIn(String organization, String userName, String pass)
    {
        // Progress is shown before the call, and every one of the three callbacks hides it, so any
        // outcome clears it.
        showProgress();
        MainSpikaSDK.getInstance().signIn(organization, userName, pass, new SpikaSDKListener()
        {
            @Override
            public void onLog(final String message)
            {
                hideProgress();
                tvOutput.setText(message);
            }

            @Override
            public void onData(String data)
            {
                hideProgress();
                try
                {
                    // Pretty-prints with a four-space indent, so {"a":1} is shown on three lines
                    // with "a" indented by four spaces. If the response is not a JSON object, the
                    // catch shows the raw text instead.
                    data = new JSONObject(data).toString(4);
                    tvOutput.setText(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    tvOutput.setText(data);
                }
            }

            @Override
            public void onError(int code)
            {
                hideProgress();
                tvOutput.setText("Error code: " + code);
            }
        });
    }

    private void sendMessage()
    {
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        dialog.addEditText("Username", "target", "");
        dialog.addEditText("Message", "message", "");
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                // The form collects the recipient first, but callSendMessage takes the message
                // text first and the recipient second.
                String target = data.get("target");
                String message = data.get("message");
                callSendMessage(message, target);
            }
        });
    }

    private void callSendMessage(String message, String target)
    {
        showProgress();
        // Sends a text message with no file attached, passing the fixed arguments "1" and "1".
        MainSpikaSDK.getInstance().sendMessage(message, target, "1", "1", null, new SpikaSDKListener()
        {
            @Override
            public void onLog(final String message)
            {
                hideProgress();
                tvOutput.setText(message);
            }

            @Override
            public void onData(String data)
            {
                hideProgress();
                try
                {
                    data = new JSONObject(data).toString(4);
                    tvOutput.setText(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    tvOutput.setText(data);
                }
            }

            @Override
            public void onError(int code)
            {
                hideProgress();
                tvOutput.setText("Error code: " + code);
            }
        });
    }

    /**
     * Accepts any MIME type. The request code 4 is the only one onActivityResult acts on.
     */
    private void sendFile()
    {
        Intent chooseFile;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("*/*");
        startActivityForResult(chooseFile, 4);
    }

    private void getMessages()
    {
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        // The value typed here is passed straight to getLastMessages without trimming or checking.
        dialog.addEditText("Room ID", "roomId", "");
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                String roomId = data.get("roomId");
                callGetMessages(roomId);
            }
        });
    }

    private void callGetMessages(String roomId)
    {
        showProgress();
        MainSpikaSDK.getInstance().getLastMessages(roomId, new SpikaSDKListener()
        {
            @Override
            public void onLog(final String message)
            {
                hideProgress();
                tvOutput.setText(message);
            }

            @Override
            public void onData(String data)
            {
                hideProgress();
                try
                {
                    data = new JSONObject(data).toString(4);
                    tvOutput.setText(data);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    tvOutput.setText(data);
                }
            }

            @Override
            public void onError(int code)
            {
                hideProgress();
                tvOutput.setText("Error code: " + code);
            }
        });
    }

    private void downloadFile()
    {
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        dialog.addEditText("File ID", "fileId", "");
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                String fileId = data.get("fileId");
                callDownloadFile(fileId);
            }
        });
    }

    private void callDownloadFile(String fileId)
    {
        final DownloadFileDialog dialog = DownloadFileDialog.startDialog(getActivity());
        // The SDK writes the download to a temporary file from Utils named "TEMP" and receives
        // that file's absolute path.
        MainSpikaSDK.getInstance().downloadFile(fileId, Utils.getTempFile(getActivity(), "TEMP").getAbsolutePath(),
                new SpikaSDKProgressListener()
        {
            @Override
            public void onProgress(final int percentage, final long currentBytes)
            {
                // Every progress and result callback of the download posts its work through
                // runOnUiThread before it touches the dialog or the views.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dialog takes an int, so the long byte count is narrowed before it is
                        // stored.
                        dialog.setCurrent((int) currentBytes);
                    }
                }
                );
            }

            @Override
            public void onMax(final int maxBytes)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.setMax(maxBytes);
                    }
                });
            }
        }, new SpikaSDKListener()
        {
            @Override
            public void onLog(String message)
            {
                final String message2 = message;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On a log message the progress dialog closes and the text replaces the
                        // output. The image overlay is not shown.
                        dialog.dismiss();
                        tvOutput.setText(message2);
                    }
                });
            }

            @Override
            public void onData(String data)
            {
                final String data2 = data;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        // onData's string is treated as a local file path and decoded as a bitmap.
                        // BitmapFactory.decodeFile returns null for a file it cannot decode, which
                        // leaves the ImageView empty while the overlay still appears.
                        showImage.setImageBitmap(BitmapFactory.decodeFile(data2));
                        rlForImage.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(final int code)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialog.dismiss();
                        tvOutput.setText("Error code: " + code);
                    }
                });
            }
        });
    }

    /**
     * Acts only when the result is RESULT_OK and the request code is the picker's 4; cancelled
     * picks and other request codes are passed to super and otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if (requestCode == 4)
            {
                Uri dataReturn = data.getData();

                String filePathFinal;
                final String fNameFinal;

                // Only content and file URIs are handled; a pick with any other scheme starts no
                // upload.
                if (dataReturn.getScheme().equals("content"))
                {
                    String[] filePathColumn;

                    // On API 19 and later only the display name is queried, because the file is
                    // then read through an input stream. Earlier versions also fetch the DATA
                    // column and use it as a direct path.
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        filePathColumn = new String[]{MediaStore.Images.Media.DISPLAY_NAME};
                    }
                    else
                    {
                        filePathColumn = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                    }

                    Cursor cursor = getActivity().getContentResolver().query(dataReturn,
                            filePathColumn, null, null, null);
                    // Only the first row is read; a pick refers to one item.
                    cursor.moveToFirst();

                    int fNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    // On API 19 and later DATA is not in the projection, so this index is -1; it
                    // is read only in the pre-19 branch below.
                    int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    fNameFinal = cursor.getString(fNameColumn);

                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        // No direct file path here, so the content is copied into a temp file first
                        try
                        {
                            // BuildTempFileAsync copies the picked stream into a temp file named
                            // after the display name, then calls back with that path. An empty
                            // path means the copy gave nothing usable, and no upload starts.
                            BuildTempFileAsync temp = new BuildTempFileAsync(getActivity(), fNameFinal, new BuildTempFileAsync.OnTempFileCreatedListener()
                            {
                                @Override
                                public void onTempFileCreated(String path, String fName)
                                {
                                    if (!TextUtils.isEmpty(path))
                                    {
                                        onFileSelected(fName, path);
                                    }
                                }
                            });
                            temp.execute(getActivity().getContentResolver().openInputStream(dataReturn));
                            cursor.close();
                            // Returns early because the upload will now start from the async
                            // callback. Returning also skips the second close and the synchronous
                            // check below.
                            return;
                        }
                        catch (FileNotFoundException e)
                        {
                            // An empty path makes the check below fail, so a pick that cannot be
                            // opened starts no upload.
                            filePathFinal = "";
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        filePathFinal = cursor.getString(pathColumn);
                    }
                    cursor.close();

                    // Both a name and a path are needed; for example, a pre-19 provider that gives
                    // no DATA value yields an empty path, and nothing is uploaded.
                    if (!TextUtils.isEmpty(fNameFinal) && !TextUtils.isEmpty(filePathFinal))
                        onFileSelected(fNameFinal, filePathFinal);
                }
                else if (dataReturn.getScheme().equals("file"))
                {
                    String fPath = dataReturn.toString();
                    // Turns the file URI into a File to get its name and absolute path.
                    File file = new File(URI.create(fPath));
                    fNameFinal = file.getName();
                    filePathFinal = file.getAbsolutePath();

                    if (!TextUtils.isEmpty(fNameFinal) && !TextUtils.isEmpty(filePathFinal))
                        onFileSelected(fNameFinal, filePathFinal);
                }

            }
        }
    }

    /**
     * Uploads the file at filePath while an UploadFileDialog shows the progress. A successful JSON
     * response is shown and then passed on to sendMessageFile together with the display name,
     * which is what continues the send-file chain.
     */
    private void onFileSelected(final String fileName, final String filePath)
    {

        Log.e("LOG", "FILE NAME: " + fileName);
        Log.e("LOG", "FILE PATH: " + filePath);

        final UploadFileDialog dialog = UploadFileDialog.startDialog(getActivity());

        MainSpikaSDK.getInstance().uploadFile(new File(filePath), new SpikaSDKListener()
        {
            @Override
            public void onLog(String message)
            {
                dialog.dismiss();
                tvOutput.setText(message);
            }

            @Override
            public void onData(String data)
            {
                dialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    data = jsonObject.toString(4);
                    tvOutput.setText(data);
                    // This runs only after the response has parsed; if it is not JSON, the catch
                    // shows the raw text and no message is sent.
                    sendMessageFile(jsonObject, fileName);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    tvOutput.setText(data);
                }
            }

            @Override
            public void onError(int code)
            {
                dialog.dismiss();
                tvOutput.setText("Error code: " + code);
            }
        }, new SpikaSDKProgressListener()
        {
            @Override
            public void onProgress(final int percentage, final long currentBytes)
            {
                // Unlike the download, these progress callbacks update the dialog directly without
                // runOnUiThread. The long byte count is narrowed to int here as well.
                dialog.setCurrent((int)currentBytes);
            }

            @Override
            public void onMax(final int maxBytes)
            {
                dialog.setMax(maxBytes);
            }
        });
    }

    /**
     * Asks for the recipient of the file message. The field is prefilled with "sample.user" and
     * can be edited.
     */
    private void sendMessageFile(final JSONObject jsonObject, final String fileName)
    {
        SDKDialogForData dialog = SDKDialogForData.startDialog(getActivity());
        dialog.addEditText("Username", "target", "sample.user");
        dialog.setListener(new SDKDialogForData.DialogListener()
        {
            @Override
            public void onRun(HashMap<String, String> data)
            {
                String target = data.get("target");
                callSendFileMessage(target, jsonObject, fileName);
            }
        });
    }

    /**
     * Builds the file attachment from the upload response, whose "file" object must hold fileId,
     * size and mimeType. For example, {"file":{"fileId":"a1","size":2048,"mimeType":"image/png"}}
     * gives a FileInside with id "a1" and size 2048. Its name comes from the picked file, not from
     * the response.
     */
    public void callSendFileMessage(String target, final JSONObject jsonObject, final String fileName)
    {
        showProgress();

        try
        {
            PostSendMessage.File fileAll = new PostSendMessage.File();
            JSONObject fileJson = jsonObject.getJSONObject("file");
            PostSendMessage.FileInside fileModel = new PostSendMessage.FileInside();

            fileModel.id = fileJson.getString("fileId");
            fileModel.size = fileJson.getInt("size");
            fileModel.mimeType = fileJson.getString("mimeType");
            fileModel.name = fileName;

            fileAll.file = fileModel;

            // The thumbnail is optional. When it is present it is read with the same three keys
            // and given the same file name; otherwise fileAll.thumb is never assigned.
            if(jsonObject.has("thumbnail"))
            {
                JSONObject thumbJson = jsonObject.getJSONObject("thumbnail");
                PostSendMessage.FileInside thumbModel = new PostSendMessage.FileInside();

                thumbModel.id = thumbJson.getString("fileId");
                thumbModel.size = thumbJson.getInt("size");
                thumbModel.mimeType = thumbJson.getString("mimeType");
                thumbModel.name = fileName;

                fileAll.thumb = thumbModel;
            }

            // Sends an empty text with the attachment, passing "1" and "2" where the plain text
            // message in callSendMessage passes "1" and "1".
            MainSpikaSDK.getInstance().sendMessage("", target, "1", "2", fileAll, new SpikaSDKListener() {
                @Override
                public void onLog(final String message)
                {
                    hideProgress();
                    tvOutput.setText(message);
                }

                @Override
                public void onData(String data)
                {
                    hideProgress();
                    try
                    {
                        data = new JSONObject(data).toString(4);
                        tvOutput.setText(data);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        tvOutput.setText(data);
                    }
                }

                @Override
                public void onError(int code)
                {
                    hideProgress();
                    tvOutput.setText("Error code: " + code);
                }
            });
        }
        catch (JSONException e)
        {
            // Any missing key or wrongly typed value in "file" or "thumbnail" ends here. The
            // progress is hidden, the exception text is shown and no message is sent.
            e.printStackTrace();
            hideProgress();
            tvOutput.setText("Error: " + e.toString());
        }
    }
}
