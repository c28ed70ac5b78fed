/*
 * Shows one multimedia attachment of the current call and lets the user delete it. On the first
 * resume that finds a call controller, the call is taken through the call bar. loadEntry then
 * either looks up an existing note by id, or, in mode 1, builds a new note from a database record,
 * appends it to the call and tells the list page to refresh. openFile shows web and image types
 * inline in the WebView. For other types it asks for storage permission if needed and runs
 * OpenFileTask, which copies the file to downloads and hands a view intent to a chooser. Mode and
 * id come from the arguments and are restored from saved state under the same keys.
 */
package sk.alsato.tanzanit.controller.call;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import d.a.a.util.KeyboardUtil;
import d.a.a.util.TextUtil;
import sk.welvilor.common.controls.ProgressDialogs;
import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.prefs.Dialogs;
import sk.alsato.tanzanit.dao.MultimediaDao;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model3.Order;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.view.actionbar.ViewCallBar;
import sk.alsato.tanzanit.view.actionbar.ViewMenuBar;

public class CallMultimediaFragment extends BaseFragment
{
    // --------------------------------------- MEMBERS -------------------------------------------

    private ViewMenuBar menuBar;
    public ViewCallBar callBar;
    private Button deleteButton;
    private WebView webView;

    /**
     * A value of 1 makes loadEntry create a new attachment from a database record; any other value
     * looks up an existing note of the call.
     */
    private int mode;
    /**
     * Key of the attachment: matched against the note's personId when looking up, and passed to
     * MultimediaDao.findById in mode 1.
     */
    private int multimediaId;
    /**
     * Non-null while the spinner for OpenFileTask is showing; openFile creates one only when none
     * exists, and onPostExecute dismisses and clears it.
     */
    private Dialog progressDialog;

    /**
     * Shared with the call controller and null until onResume obtains it; loadEntry runs on each
     * resume while it is still null.
     */
    private Call callData;
    /**
     * The note being shown, which openFile opens and deleteSelected removes; deleteSelected clears
     * it afterwards.
     */
    CallNote selectedEntry;
    /**
     * Set only in mode 1, to the note built from the database record.
     */
    CallNote newEntry;

    // ------------------------------------ BUSINESS METHODS -------------------------------------

    private class OpenFileTask extends AsyncTask<Void, Void, Intent>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Intent doInBackground(Void... params)
        {
            Intent intent = null;
            Uri uri;

            try
            {
                // Only the first order of the note is opened; openFile starts this task only when
                // the list is non-empty.
                Order attachment = selectedEntry.orders.get(0);
                String sourcePath = FileUtils.getFilePath(2304, attachment.label, attachment.priority);
                // The copy runs on the background thread; an IOException leaves intent null, which
                // onPostExecute reports as an error alert.
                String destinationPath = FileUtils.copyToDownloads(sourcePath);

                File file = new File(destinationPath);

                intent = new Intent(Intent.ACTION_VIEW);

                // From Android N, file URIs can't be handed to other apps, so a content URI from
                // the FileProvider under this authority is used and the receiver gets read
                // permission.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(AppPrefs.context, "sk.alsato.tanzanit.fileprovider", file);
                }
                else
                {
                    uri = Uri.fromFile(file);
                }

                intent.setData(uri);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            return intent;
        }

        @Override
        protected void onPostExecute(Intent intent)
        {
            // A page whose activity was recreated during the copy is detached; its new page opens
            // the file again.
            if(!isAdded())
            {
                return;
            }
            // Dismissed before either outcome so the spinner never outlives the task.
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(intent != null)
            {
                Intent targetIntent = Intent.createChooser(intent, selectedEntry.text);
                // Request code 60004 matches the action that onItemClick handles by popping the
                // back stack.
                getActivity().startActivityForResult(targetIntent, 60004);
            }
            else
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setMessage(R.string.title_error);
                alert.setPositiveButton(R.string.btn_ok, null);
                alert.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
        }
    }

    /**
     * The user's answer comes back as action 1011 in onItemClick, which performs the delete.
     */
    private void confirmDelete()
    {
        KeyboardUtil.hideKeyboardFragment(this);
        Dialogs.showYesNoSimpleDialog(getContext(), 0, R.string.CallMultimedia_DeleteConfirm, 1011, this);
    }

    public boolean isCallBarActive()
    {
        return callBar.canExit();
    }

    /**
     * Deletion needs both an exitable call bar and module 9 not being read-only.
     */
    public boolean isDeleteAllowed()
    {
        return isCallBarActive() && !AppPrefs.isModuleReadOnly(9);
    }

    /**
     * Removes the selected note from the call's files by call id and the note's personId. Outside
     * mode 1 it then asks the MULTIMEDIAS page to refresh through action 50013. It returns true
     * whether or not anything was removed.
     */
    public boolean deleteSelected()
    {
        if(callData != null && selectedEntry != null && callData.files.size() > 0)
        {
            callData.files.removeByKey(callData.id, selectedEntry.personId);
            selectedEntry = null;
            if(mode != 1)
            {
                Fragment fragment = FragmentNavigator.findFragment(getAppCompatActivity(), "MULTIMEDIAS");
                if(fragment != null)
                {
                    ((BaseFragment)fragment).onItemClick(50013, null);
                }
            }
        }
        return true;
    }

    public void refreshList()
    {
        updateDeleteButton();
    }

    public void openFile()
    {
        if(selectedEntry != null && selectedEntry.orders.size() > 0)
        {
            final Order attachment = selectedEntry.orders.get(0);
            final String path = FileUtils.getFilePath(2304, attachment.label, attachment.priority);

            String[] knownExtensions = {
                "html", "htm",
                "bmp", "jpg", "jpeg", "png", "gif"
            };

            // Text after the last dot, matched case-insensitively: "/x/a.JPG" gives "JPG", which
            // matches. A path with no dot yields the whole path, which matches nothing and takes
            // the external-app route.
            String extension = path.substring(path.lastIndexOf(".") + 1);

            boolean foundExtension = false;
            for(String knownExtension : knownExtensions)
            {
                if(extension.equalsIgnoreCase(knownExtension))
                {
                    foundExtension = true;
                    break;
                }
            }
            if(foundExtension)
            {
                webView.getSettings().setJavaScriptEnabled(true);
                // The file is loaded as a file URL only when the path is non-empty and the file
                // exists; otherwise the WebView keeps its content.
                if(!TextUtil.isEmpty(path) && FileUtils.fileExists(path))
                {
                    webView.loadUrl("file:///" + path);
                }
            }
            else
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // On M and later without storage permission, the permission is requested with
                    // code 60001 and the method returns. onItemClick 60001 calls openFile again
                    // when data names this permission.
                    if(getAppCompatActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        getAppCompatActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 60001);
                        return;
                    }
                }
                // Reuses a spinner that is already showing, so repeated calls don't stack dialogs.
                if(progressDialog == null)
                {
                    progressDialog = ProgressDialogs.show(getAppCompatActivity(), AppPrefs.language);
                }
                new OpenFileTask().execute();
            }
        }
    }

    public void setupViews()
    {
        menuBar.setActivity(getAppCompatActivity());
        callBar.setup(this, R.id.btnMultimedia);

        // onItemClick handles this button's id by asking for confirmation.
        deleteButton.setOnClickListener(this);
        refreshList();
    }

    public void bindViews(View view)
    {
        menuBar = view.findViewById(R.id.call_multimedia_vMenuBar);
        callBar = view.findViewById(R.id.call_multimedia_vCallBar);
        deleteButton = view.findViewById(R.id.call_multimedia_btnDelete);
        webView = view.findViewById(R.id.call_multimedia_wvContent);
    }

    /**
     * Needs callData to be set, which onResume does just before calling it.
     */
    public void loadEntry()
    {
        if(mode != 1)
        {
            if(callData != null && callData.files.size() > 0)
            {
                selectedEntry = callData.files.findByKey(callData.id, multimediaId);
            }
        }
        else
        {
            MultimediaDao dao = new MultimediaDao();
            dao.rowCount = 1;
            Invoice invoice = dao.findById(multimediaId);
            if(invoice != null)
            {
                newEntry = new CallNote();
                newEntry.callId = callData.id;
                newEntry.personId = multimediaId;
                // Fields are copied across under different names: customer becomes the title, note
                // becomes the author and total becomes the kind; the list cell builds its
                // thumbnail path from author and kind.
                newEntry.text = invoice.customer;
                newEntry.author = invoice.note;
                newEntry.kind = invoice.total;
                String currency = invoice.currency;
                newEntry.createdDate = new Date();
                // The note takes the record's lines as its orders, whose first entry gives
                // openFile the file path.
                newEntry.orders = invoice.lines;

                // Appended to the call first, so the list page sees the new attachment when it
                // refreshes.
                callData.files.add(newEntry);
                selectedEntry = newEntry;

                // Refresh caller's list
                Fragment fragment = FragmentNavigator.findFragment(getAppCompatActivity(), "MULTIMEDIAS");
                if(fragment != null)
                {
                    ((BaseFragment)fragment).onItemClick(50013, null);
                }
            }
        }
        if(selectedEntry != null)
        {
            if(selectedEntry.orders.size() > 0)
            {
                selectedEntry.orders.setStatus(1);
            }
            openFile();
        }
    }

    public void updateDeleteButton()
    {
        deleteButton.setEnabled(isDeleteAllowed());
    }

    @Override
    public void onCreate(Bundle arguments)
    {
        // Mode and id default to 0 when the arguments lack them.
        super.onCreate(arguments);

        arguments = getArguments();
        if(arguments != null)
        {
            mode = arguments.getInt("PRM_MODE_ID", 0);
            multimediaId = arguments.getInt("PRM_MULTIMEDIA_ID", 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // On recreation, saved state overrides the arguments. onSaveInstanceState writes the same keys.
        if(savedInstanceState != null)
        {
            mode = savedInstanceState.getInt("PRM_MODE_ID", 0);
            multimediaId = savedInstanceState.getInt("PRM_MULTIMEDIA_ID", 0);
        }

        bindViews(getView());
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_call_multimedia, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!initialized)
        {
            initialized = true;
        }

        // A set callData also marks the first load: once it is set, later resumes neither reload
        // the entry nor reopen the file.
        if(callData == null)
        {
            CallGeneralActivity controller = callBar.getCallGeneralController();
            if(controller != null)
            {
                callData = controller.call;
            }
            loadEntry();
        }
    }

    @Override
    public boolean onItemClick(int actionId, Object data)
    {
        switch(actionId)
        {
            case R.id.call_multimedia_btnDelete:
                confirmDelete();
                break;
            case 60004:
                FragmentNavigator.popBackStack(getAppCompatActivity());
                break;
            case 1011:
                if(!deleteSelected())
                {
                    Dialogs.showInfoDialog(getContext(), 0, R.string.CallMultimedia_DeleteFailed);
                }
                else
                {
                    // A confirmed delete marks the call as edited and leaves this page.
                    callBar.markEditCall();
                    FragmentNavigator.popBackStack(getAppCompatActivity());
                }
                break;
            case 60001:
                if(data != null && data.toString().equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    openFile();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("PRM_MODE_ID", mode);
        outState.putInt("PRM_MULTIMEDIA_ID", multimediaId);
    }
}
