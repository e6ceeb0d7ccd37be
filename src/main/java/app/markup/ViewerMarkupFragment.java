/*
 * Runs a markup session on top of the viewer screen and registers for bus events for its whole
 * life. Its arguments bundle supplies the sheet, version, comments switch, analytics params and
 * object info. Button handlers post requests to the viewer and record the chosen tool, color and
 * size for analytics. Viewer replies drive both the undo/redo buttons and the save. A save becomes
 * a file comment sent through AppHelper or, with comments off, a share dialog for the screenshot,
 * and the session length is logged either way.
 */
package app.markup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrinex.a360.ui.activities.viewer.ViewerActivity;
import com.evrinex.bim360team.R;
import com.evrinex.lmv.bridge.tools.MarkupTool;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.SheetEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;

import app.account.AppHelper;
import app.bus.CommentsBus;
import app.bus.CommentsBus.CommentEvent;
import app.download.analytics.Analytics;
import viewer.controls.ToastPresenter;
import viewer.controls.Toaster;
import viewer.screenshot.share.ScreenshotShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Markup screen driven through LmvViewerBus. Tool, color, size, undo/redo and save requests are
 * posted to the viewer, and its replies arrive in onMarkupEvent. A save either creates a file
 * comment or, with comments disabled, opens a screenshot share dialog.
 */
public class ViewerMarkupFragment extends MarkupFragment {

    /**
     * Session start in epoch milliseconds, set in onViewCreated or restored from saved state; the
     * save handler subtracts it to get the session length.
     */
    public long mStartTime;
    /**
     * Supplies fileId and sheetGuid for the comment request; read from the arguments in
     * onViewCreated.
     */
    public SheetEntity mSheetEntity;
    public String mVersionId;
    /**
     * Decides on save whether a comment is created or the share dialog opens.
     */
    public boolean mCommentsEnabled;
    /**
     * Base params shared by every event this fragment logs; taken from the arguments and only ever
     * copied, never written to.
     */
    public HashMap<String, String> mAnalyticsParams;
    /**
     * Passed unchanged to the add-comment request; null when the argument is absent.
     */
    public ArrayList<FileCommentObjectInfo> mObjectInfoList;
    /**
     * mTool and mSize hold string resource ids. All three stay null until first chosen, and each
     * is passed to getString when the use event is logged.
     */
    public Integer mTool, mColor, mSize;

    @Override
    public boolean isShareMode() {
        // Share mode needs the key to be present and false; a missing key or missing arguments
        // means comment mode, which matches mCommentsEnabled's default.
        final Bundle arguments = getArguments();
        return arguments != null && arguments.containsKey("ARGS_COMMENTS_ENABLED") &&
                !arguments.getBoolean("ARGS_COMMENTS_ENABLED");
    }

    @Override
    public void goBack() {
        // Both choices are logged to the same cancel event with different action values; only
        // discard posts MarkupCreationCanceled on CommentsBus.
        confirmDiscard(R.string.markup_discard_message, new DiscardCallback() {
            @Override
            public void onDiscard() {
                trackAction(R.string.analytics_event_name_markup_cancel, R.string.analytics_value_markup_action_discard);
                CommentsBus.instance.post(new CommentEvent.MarkupEvent(CommentEvent.MarkupEvent.Action.MarkupCreationCanceled));
            }

            @Override
            public void onKeepEditing() {
                trackAction(R.string.analytics_event_name_markup_cancel, R.string.analytics_value_markup_action_continue);
            }
        });
    }

    @Override
    public void saveMarkup() {
        // Saving only asks for a conversion. The SVG, screenshot and camera data come back as a
        // MarkupEvent handled in onMarkupEvent.
        LmvViewerBus.MarkupEvent.postConvertToSvg();
    }

    /**
     * Copies the shared params so the added action key never ends up in mAnalyticsParams for later
     * events.
     */
    public final void trackAction(int event, int action) {
        HashMap<String, String> analyticsParams = new HashMap<>(mAnalyticsParams);
        analyticsParams.put(getString(R.string.analytics_key_action), getString(action));
        Analytics.logEvent(getContext(), Analytics.Severity.INFO, event, analyticsParams);
    }

    /**
     * Like trackAction, but it tags a copy of the shared params with a target value; the save
     * handler uses it to tell comment saves from share saves.
     */
    public final void trackTarget(int event, int value) {
        final HashMap<String, String> analyticsParams = new HashMap<>(mAnalyticsParams);
        analyticsParams.put(getString(R.string.analytics_key_target), getString(value));
        Analytics.logEvent(getContext(), Analytics.Severity.INFO, event, analyticsParams);
    }

    /**
     * Logs prebuilt params as they are, for callers that add several keys themselves.
     */
    public final void trackEvent(int event, HashMap<String, String> analyticsParams) {
        Analytics.logEvent(getContext(), Analytics.Severity.INFO, event, analyticsParams);
    }

    @Override
    public void applyHistory(HistoryAction historyAction) {
        // Logged for every request, whether or not the viewer has anything to undo or redo.
        trackAction(R.string.analytics_event_name_markup_undo_redo, historyAction == HistoryAction.UNDO ? R.string.analytics_value_markup_undo : R.string.analytics_value_markup_redo);
        // The viewer's MarkupChanged reply carries the new undo and redo availability after these
        // requests.
        switch (historyAction) {
            case UNDO:
                LmvViewerBus.MarkupEvent.postUndo();
                break;
            case REDO:
                LmvViewerBus.MarkupEvent.postRedo();
                break;
        }
    }

    @Override
    public void applyTool(DrawTool markupTool) {
        MarkupTool.MarkupToolType toolType = null;
        // Each case sets both the viewer tool type and the analytics label, so the two always
        // change together.
        switch (markupTool) {
            case Freehand:
                toolType = MarkupTool.MarkupToolType.PEN;
                mTool = R.string.analytics_value_markup_tool_pen;
                break;

            case Text:
                toolType = MarkupTool.MarkupToolType.TEXT;
                mTool = R.string.analytics_value_markup_tool_text;
                break;

            case Arrow:
                toolType = MarkupTool.MarkupToolType.ARROW;
                mTool = R.string.analytics_value_markup_tool_arrow;
                break;

            case Rectangle:
                toolType = MarkupTool.MarkupToolType.RECTANGLE;
                mTool = R.string.analytics_value_markup_tool_rectangle;
                break;
        }

        LmvViewerBus.MarkupEvent.postChangeTool(toolType.toString());
    }

    @Override
    public void setBrushColor(int colorValue, int colorLabel) {
        // The colour label is kept for analytics only; the viewer gets just the colour value.
        mColor = colorLabel;
        LmvViewerBus.MarkupEvent.postChangeColor(colorValue);
    }

    @Override
    public void setBrushSize(int brushSizeResId, int brushSize, int brushSizeNameResId) {
        // Analytics keeps the size name resource, while the viewer gets the dimension resource and
        // the raw size.
        mSize = brushSizeNameResId;
        LmvViewerBus.MarkupEvent.postChangeSize(brushSizeResId, brushSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events arrive for the fragment's
        // whole life, across view recreation.
        LmvViewerBus.getInstance().register(this);

        // Starts the session with an empty undo history.
        LmvViewerBus.MarkupEvent.postClearUndo();
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no bus events reach this fragment while it is being destroyed.
        LmvViewerBus.getInstance().unregister(this);

        // Gives touch handling back to the viewer once markup ends.
        LmvViewerBus.MarkupEvent.postRestoreTouchHandling();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the session start across recreation, so the time logged on save covers the whole
        // session instead of restarting.
        outState.putLong("SAVED_INSTANCE_STATE_START_TIME", mStartTime);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            mSheetEntity = (SheetEntity) arguments.getSerializable("ARGS_SHEET_ENTITY");
            // A missing version id stays null and is passed as null in the comment request.
            mVersionId = arguments.containsKey("ARGS_VERSION_ID") ? arguments.getString("ARGS_VERSION_ID") : null;
            // Comments count as enabled when the key is absent.
            mCommentsEnabled = !arguments.containsKey("ARGS_COMMENTS_ENABLED") || arguments.getBoolean("ARGS_COMMENTS_ENABLED");
            // The bundle returns Serializable, so these casts are unchecked for the element types;
            // a missing key leaves the field null.
            mAnalyticsParams = arguments.containsKey("ARGS_ANALYTICS_PARAMS") ? (HashMap<String, String>) arguments.getSerializable("ARGS_ANALYTICS_PARAMS") : null;
            mObjectInfoList = arguments.containsKey("ARGS_OBJECT_INFO") ? (ArrayList<FileCommentObjectInfo>) arguments.getSerializable("ARGS_OBJECT_INFO") : null;
        } else {
            // The fragment cannot work without its arguments bundle, because the sheet and version
            // come from it.
            throw new IllegalArgumentException("You must instantiate this fragment using newInstance");
        }

        final View frameMarkup = view.findViewById(R.id.fragment_markup_placeholder_middle_frame);
        // Makes the markup frame visible each time the view is created.
        frameMarkup.setVisibility(View.VISIBLE);

        // Markup mode is started on every view creation, including after a restore.
        LmvViewerBus.MarkupEvent.postStart();

        // The toast appears only on the first creation, not when state is restored.
        if (savedInstanceState == null) {
            ((ToastPresenter) ((ViewerActivity) getActivity()).getViewerBridge()).showToast(R.string.markup, Toaster.ToastLength.SHORT);
        }

        // A restore without the saved key falls back to now, as a fresh start does. Example: after
        // a restore 40 s into a session, the original start is kept, so the time logged at save
        // still includes those 40 s.
        mStartTime = savedInstanceState == null
                ? System.currentTimeMillis()
                : savedInstanceState.getLong("SAVED_INSTANCE_STATE_START_TIME", System.currentTimeMillis());
    }

    @com.squareup.otto.Subscribe
    public void onMarkupEvent(LmvViewerBus.MarkupEvent event) {
        switch (event.action) {
            case MarkupChanged: // undo/redo state changed
                // Every MarkupChanged event logs a new use event once all three values are set, so
                // each edit after that logs again with the latest choices.
                final HashMap<String, String> params = new HashMap<>(mAnalyticsParams);
                // The use event is logged only once tool, color and size have each been chosen.
                // The undo/redo buttons are updated regardless.
                if (mTool != null && mColor != null && mSize != null) {
                    params.put(getString(R.string.analytics_key_tool), getString(mTool));
                    params.put(getString(R.string.analytics_key_color), getString(mColor));
                    params.put(getString(R.string.analytics_key_size), getString(mSize));
                    trackEvent(R.string.analytics_event_name_markup_use, params);
                }
                // The viewer's hasUndo and hasRedo flags are passed to updateActions for the
                // history buttons.
                updateActions(event.hasUndo, event.hasRedo);
                break;

            // Handles the viewer's answer to the postConvertToSvg request made in saveMarkup.
            case ConvertedToSvg: // markup converted, SVG and screenshot available
                final HashMap<String, String> analyticsParams = new HashMap<>(mAnalyticsParams);
                // Whole seconds since the session began. For example, 95,400 ms gives 95, logged
                // both as a duration bucket and as the raw value.
                final int time = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                analyticsParams.put(getString(R.string.analytics_key_time), AppHelper.getDurationBucket(time));
                analyticsParams.put(getString(R.string.analytics_key_time_actual), String.valueOf(time));
                // Logged before the branch, so the time event fires for comment saves and share
                // saves alike.
                trackEvent(R.string.analytics_event_name_markup_time, analyticsParams);

                // Each path logs the save event with its own target value before acting.
                if (mCommentsEnabled) {
                    // Save is disabled before the comment request goes out, and nothing in this
                    // class enables it again.
                    setActionEnabled(ActionButton.SAVE, false);
                    trackTarget(R.string.analytics_event_name_markup_save, R.string.analytics_value_markup_target_comment);

                    final String cameraData = event.cameraJson;
                    final String svgMarkupPath = event.markupSvgPath;
                    final String screenshotPath = event.screenshotPath;

                    // The comment is attached to the sheet's file, version and sheet guid, and
                    // carries the camera state, SVG path, screenshot path and object info from the
                    // viewer's reply.
                    Intent createCommentIntent = FileCommentsService.createAddCommentIntent(getActivity(),
                            mSheetEntity.fileId,
                            mVersionId,
                            null,
                            mSheetEntity.sheetGuid,
                            cameraData,
                            svgMarkupPath,
                            screenshotPath,
                            mObjectInfoList,
                            null);

                    // MarkupCreationCallback receives this fragment and handles the outcome of the
                    // request.
                    AppHelper.sendWithCallback(getActivity(), createCommentIntent, new MarkupCreationCallback(this));
                    // Posted right after sending, before the result is known. Success or failure
                    // arrives later through MarkupCreationCallback.
                    CommentsBus.instance.post(new CommentEvent.MarkupEvent(CommentEvent.MarkupEvent.Action.MarkupCreated));
                } else {
                    // Share path: no comment is created, and Save is not disabled here.
                    trackTarget(R.string.analytics_event_name_markup_save, R.string.analytics_value_markup_target_share);

                    // The share dialog is added as a child fragment under a tag, with no
                    // container, so it is tied to this fragment's lifecycle.
                    ScreenshotShareDialog screenshotShareFragment = ScreenshotShareDialog.newInstance(event.screenshotPath);
                    android.support.v4.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(screenshotShareFragment, "TAG_MARKUP_SCREENSHOT_SHARE_FRAGMENT");
                    fragmentTransaction.commit();

                    // In share mode the markup stays on screen, but its undo history is cleared.
                    LmvViewerBus.MarkupEvent.postClearUndo();
                }
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onTextMarkupEvent(final LmvViewerBus.TextMarkupEvent event) {
        switch (event.action) {
            case PromptTextMarkup: // ask the user for the markup text
                // The prompting event is captured so the typed text can be posted back together
                // with the event it answers.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.markup_add_markup_text)
                        .setView(R.layout.alert_dialog_text_markup)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Text is posted only when the dialog and its input field are
                                // found. Cancel posts nothing, so no text markup is added.
                                if (dialog != null) {
                                    EditText editText = ((AlertDialog) dialog).findViewById(R.id.alert_dialog_text_markup_input);
                                    if (editText != null)
                                        LmvViewerBus.TextMarkupEvent.postAddTextMarkup(event, editText.getText().toString());
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                // Created before showing so that the show listener can be attached first.
                final AlertDialog alertDialog = builder.create();
                // The keyboard is requested on show, once the input field exists in the dialog's
                // view.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View inputField = ((AlertDialog) dialog).findViewById(R.id.alert_dialog_text_markup_input);
                        // SHOW_IMPLICIT is a soft request, so the keyboard may still stay hidden.
                        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                alertDialog.show();

                break;
        }
    }
}
