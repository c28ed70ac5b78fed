/*
 * Static builders for modal AlertDialogs with a message, an optional title, and either a single OK
 * button or Yes/No buttons. A chosen answer is reported as an id: fragment variants call
 * BaseFragment.onItemClick(id, null), and view variants create a throwaway View, set its id and
 * pass it to a View.OnClickListener. When the target is null or the id is not positive, no
 * callback fires and the dialog only closes. The OK-style callback dialogs report the same id on
 * cancel as on OK, while Yes/No dialogs report nothing on cancel.
 */
package sk.alsato.tanzanit.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.BaseFragment;

public class Dialogs {

    /**
     * A titleRid of 0 means no title. The OK button has no listener, so it only closes the dialog.
     */
    @SuppressWarnings("deprecation")
	public static void showInfoDialog(Context context, int titleRid, int messageRid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(messageRid);
        builder.setNeutralButton(R.string.btn_ok, null);
        if (titleRid != 0) {
            builder.setTitle(titleRid);
        }

        builder.show();
    }
    /**
     * The title is skipped only when it is null, so an empty string is still passed to setTitle.
     */
    @SuppressWarnings("deprecation")
    public static void showMessageDialog(Context context, String titleText, String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(messageText);
        builder.setNeutralButton(R.string.btn_ok, null);
        if (titleText != null) {
            builder.setTitle(titleText);
        }

        builder.show();
    }

    /**
     * The same itemId is delivered whether the user taps OK or cancels with back or an outside
     * tap, so the fragment sees one outcome either way.
     */
    @SuppressWarnings("deprecation")
	public static void showCallbackDialog(Context context, int title, int message,  final int itemId, final BaseFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }
        
        builder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((fragment != null) && (itemId > 0)) {
            		fragment.onItemClick(itemId, null);
            	}
            }
        });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((fragment != null) && (itemId > 0)) {
            		fragment.onItemClick(itemId, null);
            	}
			}
		} );
        builder.show();
    }

    /**
     * Text counterpart of showCallbackDialog. A null or empty title leaves the dialog untitled.
     */
    @SuppressWarnings("deprecation")
	public static void showCallbackTextDialog(Context context, String title, String message,  final int itemId, final BaseFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        if ((title != null) && (title.length() > 0)) {
        	builder.setTitle(title);
        }
        
        builder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((fragment != null) && (itemId > 0)) {
            		fragment.onItemClick(itemId, null);
            	}
            }
        });
        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((fragment != null) && (itemId > 0)) {
            		fragment.onItemClick(itemId, null);
            	}
			}
		} );
        builder.show();
    }

    /**
     * The View passed to the listener is created only to carry itemId through getId() and is never
     * attached to a layout. OK and cancel both deliver that same id.
     */
    @SuppressWarnings("deprecation")
	public static void showViewDialog(final AppCompatActivity activity, int title, int message,  final int itemId, final android.view.View.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((listener != null) && (itemId > 0)) {
            		View v = new View(activity);
                	v.setId(itemId);
                	listener.onClick(v);
            	}
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((listener != null) && (itemId > 0)) {
            		View v = new View(activity);
            		v.setId(itemId);
                	listener.onClick(v);
            	}
			}
		} );
        builder.show();
    }
    
    /**
     * Text counterpart of showViewDialog, with the same null-or-empty title check as
     * showCallbackTextDialog.
     */
    @SuppressWarnings("deprecation")
	public static void showViewTextDialog(final AppCompatActivity activity, String title, String message,  final int itemId, final android.view.View.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        if ((title != null) && (title.length() > 0)) {
        	builder.setTitle(title);
        }

        builder.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((listener != null) && (itemId > 0)) {
            		View v = new View(activity);
                	v.setId(itemId);
                	listener.onClick(v);
            	}
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if ((listener != null) && (itemId > 0)) {
            		View v = new View(activity);
            		v.setId(itemId);
                	listener.onClick(v);
            	}
			}
		} );
        builder.show();
    }

    /**
     * Separate ids for Yes and No let one fragment handler tell the two answers apart. Cancelling
     * reports neither id.
     */
    @SuppressWarnings("deprecation")
	public static void showYesNoDialog(Context context, int title, int message, final int yesId, final int noId, final BaseFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(R.string.Alert_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((fragment != null) && (yesId > 0)) {
            		fragment.onItemClick(yesId, null);
            	}
            }
        })
        .setNegativeButton(R.string.Alert_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((fragment != null) && (noId > 0)) {
            		fragment.onItemClick(noId, null);
            	}
            }
        });
        builder.show();
    }
    
    /**
     * No has no listener, so it only closes the dialog. Yes dismisses the dialog before calling
     * the fragment.
     */
    @SuppressWarnings("deprecation")
	public static void showYesNoSimpleDialog(Context context, int title, int message, final int yesId, final BaseFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(R.string.Alert_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            	if ((fragment != null) && (yesId > 0)) {
            		fragment.onItemClick(yesId, null);
            	}
            }
        })
        .setNegativeButton(R.string.Alert_No, null);
        builder.show();
    }    

    /**
     * The title is skipped only when null. Only Yes is reported, and No just closes the dialog.
     */
    @SuppressWarnings("deprecation")
	public static void showYesNoTextDialog(Context context, String title, String message, final int yesId, final BaseFragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(R.string.Alert_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if ((fragment != null) && (yesId > 0)) {
            		fragment.onItemClick(yesId, null);
            	}
                
            }
        })
        .setNegativeButton(R.string.Alert_No, null);
        builder.show();
    }    
    /**
     * View-listener counterpart of showYesNoDialog. Each click builds a new View that carries
     * yesId or noId.
     */
    @SuppressWarnings("deprecation")
	public static void showYesNoViewDialog(final AppCompatActivity activity, int title, int message, final int yesId, final int noId, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(R.string.Alert_Yes, new DialogInterface.OnClickListener() {
        	 @Override
             public void onClick(DialogInterface dialog, int which) {
                 if ((listener != null) && (yesId > 0)) {
	             		View v = new View(activity);
	             		v.setId(yesId);
             			listener.onClick(v);
                 	}
             }
        })
        .setNegativeButton(R.string.Alert_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ((listener != null) && (noId > 0)) {
             		View v = new View(activity);
             		v.setId(noId);
         			listener.onClick(v);
             	}
            }
        });
        builder.show();
    }

    /**
     * Only Yes reaches the listener. No and cancel just close the dialog.
     */
    @SuppressWarnings("deprecation")
	public static void showYesNoViewSimpleDialog(final AppCompatActivity activity, int title, int message, final int yesId, final android.view.View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(R.string.Alert_Yes, new DialogInterface.OnClickListener() {
        	 @Override
             public void onClick(DialogInterface dialog, int which) {
                 if ((listener != null) && (yesId > 0)) {
	             		View v = new View(activity);
	             		v.setId(yesId);
             			listener.onClick(v);
                 	}
             }
        })
        .setNegativeButton(R.string.Alert_No, null);
        builder.show();
    }
}
