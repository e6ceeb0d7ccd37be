/*
 * Backs a RecyclerView of file comments grouped under per-version header rows, and relays taps to
 * the 3D viewer and the app's comment bus. setComments builds the working list, adding a header
 * entity before the first comment of each version and dropping comments newer than the current
 * version. Selecting a row or a viewer pin moves the camera, isolates or hides parts and marks the
 * row's pin. selectedCommentId is the shared selection state that binding reads. Expanding a
 * comment puts a second copy of it at the head of the list and shrinks the item count to one, so
 * lookups by id can return two positions until it collapses. Deleting blocks the row, updates the
 * content provider and removes the row once the service reports success.
 */
package app.viewer.comments;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AppHelper;
import app.analytics.AnalyticsTracker;
import app.bus.CommentsBus;
import app.download.AppUtils;
import app.fileui.ImageViewLoader;
import app.res.SessionManager;
import app.service.ResultCallback;
import app.sheet.selection.BaseSelection;
import app.sheet.selection.SelectionModel;
import viewer.section.SectionHeaderHolder;
import app.ui.util.ViewUtils;

import com.evrinex.bim360team.R;
import com.evrinex.lmv.controller.LmvViewerBus;
import com.evrinex.lmv.model.Events.EventOrigin;
import com.evrinex.lmv.model.Events.LmvInteractions;
import com.evrinex.sdk.controller.service.account.AccountService;
import com.evrinex.sdk.controller.service.content.comments.FileCommentsService;
import com.evrinex.sdk.model.entities.UserInfoEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;
import com.evrinex.sdk.model.entities.file_comments.FileCommentObjectInfo;
import com.evrinex.sdk.view.components.TextViewNovaSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final String tag = CommentListAdapter.class.getSimpleName();
    public Context context;
    public boolean isExpanded;
    /**
     * Id of the comment whose pin is drawn as selected; null means none. onBindViewHolder compares
     * each row's id against it.
     */
    public String selectedCommentId;
    /**
     * Id of the comment shown alone while isExpanded is true; reapplyExpansion and
     * isReplyAvailable read it.
     */
    public String expandedCommentId;
    public final String currentVersionId;
    public String sheetGuid;
    public boolean repliesEnabled;
    public boolean explodedCommentsEnabled;
    /**
     * Optional weak link to the viewer's current selection. Its revision picks the initially
     * selected comment, and its unselected parts are shown again when a comment is selected.
     */
    public WeakReference<BaseSelection<Long, Integer>> highlightIndexRef = null;
    public ViewerCommentsListener listener;
    public final boolean markupEnabled;

    /**
     * Headers and comments in display order. While isExpanded is true, index 0 holds a duplicate
     * of the expanded comment.
     */
    public LinkedList<FileCommentEntity> comments;
    public String fileUrn;

    public CommentListAdapter(Context context, String fileUrn, String currentVersionId, String sheetGuid, ViewerCommentsListener listener, WeakReference<BaseSelection<Long, Integer>> highlightIndexRef, boolean markupEnabled) {
        this.context = context;
        this.isExpanded = false;
        this.sheetGuid = sheetGuid;
        this.fileUrn = fileUrn;
        this.currentVersionId = currentVersionId;
        // Both feature flags are read from preferences once, here, so later preference changes
        // don't reach an existing adapter.
        repliesEnabled = SessionManager.getInstance().prefs.getBoolean(R.string.is_replies_enabled);
        explodedCommentsEnabled = SessionManager.getInstance().prefs.getBoolean(R.string.is_exploded_comments_enabled);

        this.highlightIndexRef = highlightIndexRef;
        this.listener = listener;
        this.markupEnabled = markupEnabled;
    }

    /**
     * Rebuilds the list from scratch; null entries are skipped, and a null or empty input gives an
     * empty list. Example with currentVersionId "3" and versions 3, 3, 4, 2: the version-4 comment
     * is dropped, giving header 3, comment, comment, header 2, comment. Each version gets one
     * header before its first comment, and comments keep their input order.
     */
    public void setComments(LinkedList<FileCommentEntity> comments) {
        LinkedList<FileCommentEntity> correctCommentList = new LinkedList<>();
        Set<String> versionIds = new HashSet<>();
        if (comments != null && comments.size() > 0) {
            for (FileCommentEntity comment : comments) {
                if (comment == null) {
                    continue;
                }
                // If either version is not numeric, the NumberFormatException is swallowed, so
                // such comments are kept.
                try {
                    if (!TextUtils.isEmpty(comment.versionId) && Long.valueOf(comment.versionId) > Long.valueOf(currentVersionId)) {
                        // ignore comments from greater version
                        continue;
                    }
                } catch (NumberFormatException ignored) {
                }

                // A comment with an empty version gets no header and is displayed under whatever
                // header precedes it.
                if (!TextUtils.isEmpty(comment.versionId) && !versionIds.contains(comment.versionId)) {
                    String versionId = comment.versionId;
                    versionIds.add(versionId);
                    FileCommentEntity header = new FileCommentEntity();
                    header.commentAdapterType = FileCommentEntity.CommentAdapterType.Header;
                    header.versionId = versionId;
                    correctCommentList.add(header);
                }

                correctCommentList.add(comment);
            }
        }
        this.comments = correctCommentList;
        // Preselects the comment whose pin index equals the selection's revision; if several
        // match, the last one wins.
        if (highlightIndexRef != null && highlightIndexRef.get() != null) {
            Integer revision = highlightIndexRef.get().revision;
            if (revision != null) {
                for (FileCommentEntity c : this.comments) {
                    if (revision.equals(c.index)) {
                        selectedCommentId = c.id;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * While expanded this calls toggleExpanded, which then takes its collapse branch and restores
     * the full list.
     */
    public void reapplyExpansion() {
        if (isExpanded) {
            toggleExpanded(expandedCommentId);
        }
    }

    /**
     * Posts a reply request on the comment bus only when the comment allows replies, replies are
     * enabled and it is not blocked. An unknown id does nothing.
     */
    public final void replyToComment(String commentId) {
        FileCommentEntity comment = findComment(commentId);

        if (comment != null && comment.canReply() && repliesEnabled && !comment.isBlocked) {
            String id = comment.id;
            CommentsBus.instance.post(new CommentsBus.CommentEvent.ReplyOnCommentEvent(CommentsBus.CommentEvent.ReplyOnCommentEvent.Action.ReplyOnComment, id));
        }
    }

    /**
     * Works as a toggle: tapping the selected comment again clears the selection, and only a newly
     * selected comment moves the camera. Comments from other versions or without sheet ids are
     * ignored. A comment on another sheet asks the user to switch sheets instead.
     */
    public final void selectComment(final FileCommentEntity comment) {
        // True when this comment is not the current selection, meaning the tap selects rather than
        // deselects.
        final boolean isSelected = !comment.id.equals(selectedCommentId);
        if (isSelected) {
            AnalyticsTracker.trackViewerCommentSelect(context, comment, R.string.analytics_value_source_list);
        }

        if (comment.versionId != null && comment.versionId.equals(currentVersionId)) {
            int commentPosition = indexOfComment(comment);
            if (sheetGuid != null
                    && comment.sheetGuid != null) {
                if (sheetGuid.equals(comment.sheetGuid)) {
                    // Parts left unselected by the viewer selection are shown again before the
                    // pin's own isolation and hiding are applied.
                    if (highlightIndexRef != null && highlightIndexRef.get() != null) {
                        Long[] unselectedParts = highlightIndexRef.get().getUnselectedParts();
                        if (unselectedParts != null) {
                            long[] unboxLongs = AppUtils.unboxLongs(unselectedParts);
                            LmvInteractions.PartVisibilityEvent.postShowAllEvent(EventOrigin.Comment, unboxLongs);
                        }
                    }
                    // The pin event carries the comment's index as its pin id, plus part ids taken
                    // from the comment's LMV object info entries.
                    LmvViewerBus.PinEvent.ToViewer selectMarkupPinByIdAction = new LmvViewerBus.PinEvent.ToViewer(LmvViewerBus.PinEvent.ToViewer.ACTION.SelectMarkupPinById);
                    selectMarkupPinByIdAction.pinId =  comment.index;
                    List<FileCommentObjectInfo> list = comment.fileCommentObjectInfo;
                    if (list != null && list.size() > 0) {
                        List<FileCommentObjectInfo> objectInfo = comment.getObjectInfo(FileCommentObjectInfo.CommentObjectTypeEnum.ID_TYPE_LMV);
                        for (FileCommentObjectInfo info : objectInfo) {
                            if (info != null && info.type == FileCommentObjectInfo.TYPE_OBJECT) {
                                // Only the first object id is used; a non-numeric id leaves
                                // partIds unset.
                                if (info.id != null && info.id.size() > 0) {
                                    String id = info.id.get(0);
                                    String message = "Selected pin " + comment.id + " is related to object " + id;
                                    try {
                                        selectMarkupPinByIdAction.partIds = new long[]{Long.parseLong(id)};
                                    } catch (NumberFormatException e) {
                                        String error = "Part ID " + id + "is not long";
                                    }
                                }
                                // Isolated and hidden ids are parsed with Long.valueOf. A later
                                // object entry overwrites arrays set by an earlier one.
                                if (info.isolated != null && info.isolated.size() > 0) {
                                    long[] isolatePartsIds = new long[info.isolated.size()];
                                    for (int i = 0; i < info.isolated.size(); i++) {
                                        isolatePartsIds[i] = Long.valueOf(info.isolated.get(i));
                                    }
                                    selectMarkupPinByIdAction.isolatePartsIds = isolatePartsIds;
                                }
                                if (info.hidden != null && info.hidden.size() > 0) {
                                    long[] hidePartsIds = new long[info.hidden.size()];
                                    for (int i = 0; i < info.hidden.size(); i++) {
                                        hidePartsIds[i] = Long.valueOf(info.hidden.get(i));
                                    }
                                    selectMarkupPinByIdAction.hiddenPartsIds = hidePartsIds;
                                }
                            }
                        }
                    }
                    // Isolation and hiding are posted after the pin selection event, each only
                    // when its array is non-empty.
                    LmvViewerBus.getInstance().post(selectMarkupPinByIdAction);

                    long[] isolatePartsIds = selectMarkupPinByIdAction.isolatePartsIds;
                    if (isolatePartsIds.length > 0) {
                        LmvInteractions.PartIsolationEvent.postIsolationEvent(EventOrigin.Comment, isolatePartsIds);
                    }
                    long[] hiddenPartsIds = selectMarkupPinByIdAction.hiddenPartsIds;
                    if (hiddenPartsIds.length > 0) {
                        LmvInteractions.PartVisibilityEvent.postHidePartEvent(EventOrigin.Comment, hiddenPartsIds);
                    }
                    // Clears the old pin state and any markup overlay before deciding whether to
                    // select again. When isSelected is false, this leaves nothing selected.
                    clearSelection();
                    LmvViewerBus.PinEvent.ToViewer.postClearMarkupSvg();

                    if (isSelected) {
                        // These comments open their attachment image instead of moving the camera:
                        // exploded comments while exploded view is off, section comments and
                        // image-only comments. Without an attachment nothing is shown.
                        if ((comment.isExploded() && !explodedCommentsEnabled) || comment.isSectionComment() || comment.isImageAttachmentCommentWithoutMessage()) {
                            if (comment.containsAttachments()) {
                                String imgUrl = comment.getAttachment().url;
                                CommentsBus.CommentEvent.DisplayImageEvent displayImageEvent = new CommentsBus.CommentEvent.DisplayImageEvent(CommentsBus.CommentEvent.DisplayImageEvent.Action.DisplayImage, imgUrl);
                                CommentsBus.instance.post(displayImageEvent);
                            }
                        }
                        else {
                            applyCameraState(comment);
                        }
                        selectedCommentId = comment.id;
                        notifyItemChanged(commentPosition);
                    }
                } else {
                    // For a different sheet, Yes posts a sheet change carrying the comment's sheet
                    // id, and No only closes the dialog.
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                    dialog.setMessage(R.string.comments_comment_to_a_different_sheet);
                    dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String selectedSheetGuid = comment.sheetGuid;

                            CommentsBus.instance.post(new CommentsBus.CommentEvent.SheetChangeEvent(CommentsBus.CommentEvent.SheetChangeEvent.Action.CommentForDifferentSheetSelected, selectedSheetGuid));
                        }
                    });
                    dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    /**
     * Header rows show the version label. Comment rows are fully rebound every time, because
     * holders are recycled, so each view state here is set on both branches.
     */
    @Override public void onBindViewHolder(final RecyclerView.ViewHolder itemHolder, final int position) {

        final FileCommentEntity comment = comments.get(position);

        if (itemHolder instanceof SectionHeaderHolder) {
            SectionHeaderHolder header = (SectionHeaderHolder) itemHolder;
            if (comment != null && comment.versionId != null && !TextUtils.isEmpty(comment.versionId)) {
                header.versionText.setText(String.format(context.getString(R.string.comment_version), comment.versionId));
            }
        }

        if (itemHolder instanceof CommentViewHolder) {
            CommentViewHolder holder = (CommentViewHolder) itemHolder;

            // The last comment before a header has no bottom margin; every other comment row keeps
            // it.
            if (position + 1 < comments.size() && comments.get(position + 1).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
                holder.bottomMargin.setVisibility(View.GONE);
            } else {
                holder.bottomMargin.setVisibility(View.VISIBLE);
            }

            holder.messageText.setSpannedText(comment.message != null ? comment.message : "", null);
            holder.messageText.setVisibility(TextUtils.isEmpty(comment.message) ? View.GONE : View.VISIBLE);
            holder.nameText.setText(comment.oxygenUser != null && comment.oxygenUser.name != null ? comment.oxygenUser.name : "");
            holder.dateText.setText(AppHelper.formatRelativeDateForDevice(holder.itemView.getContext(), comment.createdMs));
            holder.pinText.setSelected(comment.id.equals(selectedCommentId));
            UserInfoEntity user = new UserInfoEntity();
            user.firstName = comment.oxygenUser != null ? comment.oxygenUser.name : null;
            user.avatar = comment.oxygenUser != null ? comment.oxygenUser.avatar : null;
            holder.avatar.setUserInfo(user);

            final List<FileCommentEntity> replies = comment.replies;
            // Reply label: one reply gives the singular text and two give the plural. Any other
            // count shows the view-all text while collapsed and the plural while expanded.
            // Example: five replies show view-all with two reply rows when collapsed, and the
            // plural with five rows when expanded.
            if (replies != null && repliesEnabled) {
                ViewUtils.setTextSizeToFit(holder.repliesNumber, String.valueOf(replies.size()), 3, 12);
                int replyTextResId = R.string.viewer_comment_replies;
                if (comment.replies.size() == 1) {
                    replyTextResId = R.string.viewer_comment_reply;
                }
                else if (comment.replies.size() != 2 && ! isExpanded) {
                    replyTextResId = R.string.viewer_comment_view_all_replies;
                }

                holder.repliesText.setText(replyTextResId);
                int replySize = isExpanded ? comment.replies.size() : Math.min(comment.replies.size(), 2);
                // Reply rows were inflated in onCreateViewHolder with the count from
                // getItemViewType, which uses this same formula, so getChildAt finds a row for
                // each i. Missing rows or null replies are skipped.
                for (int i = 0; i < replySize; i++) {
                    View singleReply = holder.repliesContainer.getChildAt(i);
                    final FileCommentEntity reply = comment.replies.get(i);
                    if (singleReply == null || reply == null) {
                        continue;
                    }
                    final TextView replyName = (TextView) singleReply.findViewById(R.id.viewer_comment_reply_name);
                    final TextViewNovaSpan replyMessage = (TextViewNovaSpan) singleReply.findViewById(R.id.viewer_comment_reply_message);
                    final TextView replyTime = (TextView) singleReply.findViewById(R.id.viewer_comment_reply_date);
                    // Collapsed replies are limited to two lines ending in an ellipsis.
                    if (isExpanded) {
                        ViewUtils.setSingleLine(replyMessage);
                    } else {
                        replyMessage.setMaxLines(2);
                        replyMessage.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    replyName.setText(reply.oxygenUser != null ? reply.oxygenUser.name : null);
                    replyMessage.setSpannedText(reply.message, null);
                    replyTime.setText(AppHelper.formatRelativeDate(context, reply.createdMs, false));
                }

                // Tapping the counter or the reply list toggles the single-comment view unless the
                // comment is blocked.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!comment.isBlocked) {
                            toggleExpanded(comment.id);
                        }
                    }
                };
                holder.repliesCounter.setOnClickListener(listener);
                holder.repliesContainer.setOnClickListener(listener);
            }

            // Row state: syncing or blocked rows show a spinner at half opacity. Failed rows show
            // retry and cancel at half opacity. All other rows show the pin number at full
            // opacity.
            float alpha = 0.5f;
            if (comment.isSyncing || comment.isBlocked) {
                showOnlyViews(holder, holder.progressBar);
            }  else if (comment.isFailed) {
                // The failure text names markup when the comment has a markup SVG path.
                holder.postFailedMessage.setText(comment.markupSvgPath != null ? R.string.comments_failed_to_post_markup : R.string.comments_failed_to_post_comment);
                showOnlyViews(holder, holder.postFailedDialog);
                // Retry hands the comment id to the comments service; Cancel deletes the local
                // record through the content provider.
                holder.postFailedRetry.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        FileCommentsService.enqueueRetryComment(context, fileUrn, comment.id);
                    }
                });
                holder.postFailedCancel.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        removeCommentRecord(comment);
                    }
                });
            } else {
                alpha = 1.0f;
                ViewUtils.setTextSizeToFit(holder.pinText, String.valueOf(comment.index), 2, 12);
                showOnlyViews(holder, holder.pinText);
            }

            holder.cardContent.setAlpha(alpha);

            // The pin is enabled only for a markup comment with markup enabled, or a comment with
            // an LMV part or a point.
            if ( ((comment.isMarkupComment() && markupEnabled) || comment.hasLmvPart() || comment.hasPoint()))
                holder.pinText.setEnabled(true);
            else
                holder.pinText.setEnabled(false);

            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comment.isBlocked) {
                        selectComment(comment);
                    }
                }
            });

            if (comment.canReply() && repliesEnabled){
                AppUtils.showView(holder.replyButton);
                holder.replyButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (!comment.isBlocked) {
                            replyToComment(comment.id);
                        }
                    }
                });
            } else {
                AppUtils.collapseView((holder.replyButton));
            }

            // This runs after showOnlyViews, which hides the buttons, so it decides their final
            // visibility even on syncing or failed rows.
            if ((repliesEnabled && comment.canDelete()) || comment.canReply()) {
                holder.buttonsContainer.setVisibility(View.VISIBLE);
                holder.buttonsSeparator.setVisibility((View.VISIBLE));
            } else {
                holder.buttonsContainer.setVisibility(View.GONE);
                holder.buttonsSeparator.setVisibility((View.GONE));
            }

            if (comment.containsAttachments()) {
                AppUtils.showView(holder.attachmentContainer);

                // With an expired OAuth2 session, a refresh intent is sent and
                // AttachmentAuthCallback handles the image afterwards. Otherwise the attachment
                // loads at once into the holder's views, passed as weak references.
                if (SessionManager.getInstance().isOAuth2Expired()) {
                    AppHelper.sendWithCallback(context, AccountService.createRefreshIntent(context), new AttachmentAuthCallback(this, holder, comment));
                } else {
                  ImageViewLoader.loadImageSimple(comment.getAttachment().url, comment.getAuthTypeEnum(), new WeakReference<ImageView>(holder.attachmentImage), null, 0, new WeakReference<View>(holder.attachmentProgress));
                }
            } else {
                AppUtils.collapseView(holder.attachmentContainer);
            }

            if (comment.hasActions()) {
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.menuButton.setOnClickListener(new CommentMenuClickListener(this, holder, comment));
            } else {
                holder.menuButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without a non-empty camera JSON. Markup comments with markup enabled send the
     * camera plus the SVG file's content. All others send the camera with the SVG uri, which may
     * be null.
     */
    public final void applyCameraState(FileCommentEntity comment) {
        if (comment != null && comment.cameraJson != null && !comment.cameraJson.isEmpty()) {
            String svgUri = null;
            if (comment.downloadMarkupData != null) {
                svgUri = comment.downloadMarkupData.getSvgUri(context);
            }
            if (markupEnabled && comment.isMarkupComment()) {
                String camerJson = comment.cameraJson;
                StringBuilder stringBuilder = new StringBuilder();
                FileInputStream fis = null;
                BufferedReader reader = null;
                String line;

                try {
                    // API 26 and up read the whole file at once; older versions read it line by
                    // line, which drops line breaks. Any failure, including a null svgUri, is
                    // caught and printed, and whatever was read so far is still posted, possibly
                    // an empty string.
                    if (Build.VERSION.SDK_INT >= 26) {
                        byte[] allBytes = Files.readAllBytes(Paths.get(svgUri));
                        stringBuilder.append(new String(allBytes));
                    } else {
                        File file = new File(svgUri);//Create file
                        fis = new FileInputStream(file);

                        reader = new BufferedReader(new InputStreamReader(fis));

                        while((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception ex)  {
                    ex.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String svg = stringBuilder.toString();
                // Line breaks are removed so both read paths give the same single-line SVG.
                String svgWithResetX = svg.replaceAll("\n", "");
                LmvViewerBus.CameraEvent.ToViewer.postChangeCurrentCamera(camerJson,svgWithResetX, comment.id, comment.isMarkupComment());
            } else {
                LmvViewerBus.CameraEvent.ToViewer.postChangeCurrentCamera(comment.cameraJson, svgUri);
            }
        }
    }

    /**
     * Matches the viewer pin id against positive comment indices, then selects the first match
     * after clearing the old selection. The loop stops at getItemCount, so while expanded only
     * index 0 is checked. An unmatched pin changes nothing.
     */
    public void onPinSelected(LmvViewerBus.PinEvent.FromViewer fromViewerSelectPin) {
        for (int i = 0; i < this.getItemCount(); i++) {
            FileCommentEntity comment = comments.get(i);

            if (comment.index != null && comment.index > 0 && comment.index.intValue() == fromViewerSelectPin.pinId) {
                // Reset previous pin state
                clearSelection();

                selectedCommentId = comment.id;
                notifyItemChanged(i);
                applyCameraState(comment);
                AnalyticsTracker.trackViewerCommentSelect(context, comment, R.string.analytics_value_source_pin);
                return;
            }
        }
    }

    /**
     * Returns every index whose id matches, in order. While a comment is expanded its id yields
     * two indices, because its copy sits at index 0. Rows with a null id never match.
     */
    public ArrayList<Integer> findPositions(String id) {
        ArrayList<Integer> positions = new ArrayList<>();
        int i = 0;
        for (FileCommentEntity comment : comments) {
            if (comment.id != null && comment.id.equals(id)) {
                positions.add(i);
            }
            i++;
        }

        return positions;
    }

    /**
     * The view type is either the header marker or the number of reply rows to inflate. Example:
     * type 2 gives a comment card with two reply rows, the second with a separator line. Type 0
     * hides the reply counter and adds no rows.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_viewer_list_section_header, parent, false);
            return new SectionHeaderHolder(itemView);
        }

        View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_viewer_comment, parent, false);
        LinearLayout repliesContainer = (LinearLayout) commentView.findViewById(R.id.viewer_comment_replies_container);
        if (viewType == 0) {
            commentView.findViewById(R.id.viewer_comment_replies_counter_container).setVisibility(View.GONE);
        }
        else {
            addReplyView(repliesContainer, true);
            for (int i = 1; i < viewType; i++) {
                addReplyView(repliesContainer, false);
            }
        }
        return new CommentViewHolder(commentView);
    }

    public final void addReplyView(LinearLayout container, boolean firstReply) {
        View singleReplyView = LayoutInflater.from(context).inflate(R.layout.component_viewer_single_reply, container, false);
        singleReplyView.findViewById(R.id.viewer_comment_reply_line_separator).setVisibility(firstReply ? View.GONE : View.VISIBLE);

        container.addView(singleReplyView);
    }

    /**
     * Resets the status views before showing only the given ones. The pin becomes invisible,
     * keeping its layout space, and the rest become gone.
     */
    public final void showOnlyViews(CommentViewHolder holder, View... views) {
        holder.pinText.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.buttonsSeparator.setVisibility(View.GONE);
        holder.buttonsContainer.setVisibility(View.GONE);
        holder.postFailedDialog.setVisibility(View.GONE);

        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only while expanded on a comment that allows replies, with replies enabled.
     */
    public boolean isReplyAvailable() {
        boolean result = false;

        if (isExpanded && expandedCommentId != null) {
            FileCommentEntity comment = findComment(expandedCommentId);
            if (comment != null && repliesEnabled && comment.canReply()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the first row with this id, or null if none; while expanded that is the copy at
     * index 0.
     */
    public FileCommentEntity findComment(String commentId) {
        ArrayList<Integer> positions = findPositions(commentId);

        if (!positions.isEmpty()) {
            Integer postion = positions.get(0);
            if (comments.size() > postion) {
                return comments.get(postion);
            }
        }
        return null;
    }

    /**
     * Marks the comment blocked, in memory and in the content provider, so its row shows a spinner
     * and ignores taps. It then asks the comments service to delete it. The comment must be in the
     * list, because its first position is used to refresh the row.
     */
    public final void deleteComment(final FileCommentEntity comment) {
        comment.isBlocked = true;

        Uri replicationUri = Uri.parse(FileCommentEntity.CONTENT_URI + "?WITHOUT_NOTIFY");
        ContentValues cv = new ContentValues();
        final String IS_BLOCKED = "file_comment__IS_BLOCKED";
        cv.put(IS_BLOCKED, true);

        // AsyncQueryHandler is abstract, hence the empty anonymous subclass. The update runs on
        // the handler's worker thread, and no completion callback is overridden.
        android.content.AsyncQueryHandler queryHandler = new android.content.AsyncQueryHandler(context.getContentResolver()) {};
        queryHandler.startUpdate(0, null, replicationUri, cv, "_id = ? ",
                new String[] { comment.id });
        notifyItemChanged(findPositions(comment.id).get(0));

        FileCommentsService.enqueueDeleteComment(context, comment.getDeleteCommentAction(), comment.id, new ResultCallback() {
            // On success the viewer pin and the row are removed. If a single header is all that
            // remains, it is removed too and the listener is asked to refresh.
            @Override public void onSuccess(Bundle data) {
                String tag = CommentListAdapter.this.tag;
                int position = indexOfComment(comment);
                LmvViewerBus.PinEvent.ToViewer.postRemoveMarkupPinById(comment.index);
                comments.remove(position);
                notifyItemRemoved(position);

                if (comments.size() == 1 && comments.get(0).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
                    comments.remove(comments.get(0));
                    notifyItemRemoved(0);
                    listener.refreshList();
                }
            }

            // On failure the block is lifted so the row can be used again, and a toast reports the
            // error.
            @Override public void onFailure(int code, String message) {
                comment.isBlocked = false;
                ArrayList<Integer> positions = findPositions(comment.id);
                notifyItemChanged(positions.get(0));
                if (context != null) {
                    Toast.makeText(context, R.string.comments_delete_comment_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * notifyItemChanged only schedules a rebind, so the old rows redraw after selectedCommentId is
     * set to null and show an unselected pin.
     */
    public void clearSelection() {
        if (selectedCommentId != null) {
            for (Integer position : findPositions(selectedCommentId)) {
                notifyItemChanged(position);
            }
        }
        selectedCommentId = null;
    }

    /**
     * Only deletes the provider row; the adapter's list is not changed here.
     */
    public final void removeCommentRecord(FileCommentEntity comment) {
        android.content.AsyncQueryHandler queryHandler = new android.content.AsyncQueryHandler(context.getContentResolver()) {};
        queryHandler.startDelete(0, null, FileCommentEntity.CONTENT_URI, "_id = ? ",
                new String[] { comment.id });
    }

    /**
     * Null or unknown ids do nothing. Expanding adds a second reference to the comment at the head
     * of the list and reports the other rows as moved or removed; getItemCount then returns one.
     * Collapsing drops the head copy and reports the rows around the original as inserted.
     * Example: expanding index 3 of six rows gives seven entries with the original at 4.
     * Collapsing finds positions 0 and 4, removes the head, inserts three rows before index 3 and
     * two after it, and rebinds index 3.
     */
    public final void toggleExpanded(String commentId) {
        if (commentId == null) {
            return;
        }
        ArrayList<Integer> positions = findPositions(commentId);
        if (positions.isEmpty()) {
            return;
        }
        int itemCount = getItemCount();
        if (!isExpanded) {
            int currentExpandedPosition = positions.get(0);
            FileCommentEntity expandedComment = comments.get(currentExpandedPosition);
            expandedCommentId = commentId;
            comments.addFirst(expandedComment);
            notifyItemMoved(currentExpandedPosition, 0);
            notifyItemRangeRemoved(1, itemCount - 1);
            notifyItemChanged(0);
        } else {
            comments.removeFirst();
            int expandedItemsCount = positions.get(1) - 1;
            notifyItemRangeInserted(0, expandedItemsCount);
            expandedItemsCount++;
            int collapsedItemsCount = comments.size() - expandedItemsCount;
            notifyItemRangeInserted(expandedItemsCount, collapsedItemsCount);
            notifyItemChanged(expandedItemsCount - 1);
        }
        isExpanded = !isExpanded;
        // Tells the listener whether single-comment mode is now on.
        listener.setSingleMode(isExpanded);
    }

    /**
     * Index of the first row with the same id, or -1; the given comment's id must be non-null.
     */
    public final int indexOfComment(FileCommentEntity comment) {
        for (int i = 0; i < comments.size(); i++) {
            if (comment.id.equals(comments.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    public int replaceComment(FileCommentEntity comment) {
        // replaces every regular occurrence of the given comment with the new instance
        ArrayList<Integer> indexes = new ArrayList<>();
        int i = 0;
        ListIterator<FileCommentEntity> iterator = comments.listIterator();
        while (iterator.hasNext()) {
            FileCommentEntity next = iterator.next();
            if (next.commentAdapterType == FileCommentEntity.CommentAdapterType.Regular) {
                if (next.id != null && next.id.equals(comment.id)) {
                    indexes.add(i);
                }
            }
            i++;
        }

        // Each removal is followed by an insert at the same index, so the size and the remaining
        // indices stay valid. Returns the first replaced index, or -1 when nothing matched.
        for (Integer index : indexes) {
            comments.remove(index.intValue());
            comments.add(index.intValue(), comment);
            notifyItemChanged(index.intValue());
        }

        return indexes.size() > 0 ? indexes.get(0) : -1;
    }

    @Override public int getItemCount() {
        // While expanded, only the head copy is shown.
        return isExpanded ? 1 : comments.size();
    }
    /**
     * Negative, so it cannot clash with reply counts, which are zero or more.
     */
    private static final int SECTION_HEADER_VIEW_TYPE = -1;

    /**
     * The reply count doubles as the view type, so recycled holders already have the right number
     * of reply rows. Example: five replies give type 2 collapsed and type 5 expanded. Null
     * replies, or replies disabled, give 0.
     */
    @Override public int getItemViewType(int position) {
        if (comments.get(position).commentAdapterType == FileCommentEntity.CommentAdapterType.Header) {
            return SECTION_HEADER_VIEW_TYPE;
        }

        List<FileCommentEntity> replies = comments.get(position).replies;
        if (replies == null || !repliesEnabled) {
            return 0;
        }
        return isExpanded ? replies.size() : Math.min(2, replies.size());

    }

    /**
     * Row menu actions; labelResId is the text shown in the popup menu.
     */
    public enum CommentAction {
        Delete(R.string.delete);
        public final int labelResId;

        CommentAction(int labelResId) {
            this.labelResId = labelResId;
        }
    }
}
