/*
 * Builds an entity's edit mask inside a ConstraintLayout at run time from a mask description.
 * generateMask parses the mask and walks the groups of its first tab, handing each group to
 * generateGroupViewLayout. That method lays the columns out side by side between percentage
 * guidelines or, on phones whose columns carry a vertical position, stacks them in that order.
 * generateColumnViewLayout then adds a title view and, for each mask field that has matching
 * attribute metadata, a field view that createFieldView chooses, each constrained below the
 * previous one. Each step returns the id of the view the next column or group is anchored under,
 * and the static field mIdForColumnTopView carries a horizontal group's anchor from its first
 * column to the others, so groups must be built in order and one at a time.
 */
package de.velnerex.crm.module.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import de.velnerex.crm.R;
import de.velnerex.crm.core.cache.PropertyType;
import de.velnerex.crm.core.command.RetainedFragment;
import de.velnerex.crm.core.level.CursorMainActivity;
import de.velnerex.crm.core.persistence.controller.AttributeContainerLogicController;
import de.velnerex.crm.core.persistence.controller.AttributeMetaDataLogicController;
import de.velnerex.crm.core.persistence.controller.EntityMetaDataLogicController;
import de.velnerex.crm.module.entity.field.FieldBooleanView;
import de.velnerex.crm.module.entity.field.FieldDecimalView;
import de.velnerex.crm.module.entity.field.FieldHtmlView;
import de.velnerex.crm.module.entity.field.FieldImageView;
import de.velnerex.crm.module.entity.field.FieldIntegerView;
import de.velnerex.crm.module.entity.field.FieldLocationView;
import de.velnerex.crm.module.entity.field.FieldLongView;
import de.velnerex.crm.module.entity.field.FieldMailView;
import de.velnerex.crm.module.entity.field.FieldMemoView;
import de.velnerex.crm.module.entity.field.FieldPasswordView;
import de.velnerex.crm.module.entity.field.FieldPhoneView;
import de.velnerex.crm.module.entity.field.FieldSplittedDateTimeView;
import de.velnerex.crm.module.entity.field.FieldSplittedLookupView;
import de.velnerex.crm.module.entity.field.FieldTextView;
import de.velnerex.crm.module.entity.field.FieldUrlView;
import de.velnerex.crm.module.entity.field.IFieldView;
import de.velnerex.crm.module.search.parcelable.WorkSpaceTableModelParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskColumnParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskFieldParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskGroupParcelable;
import de.velnerex.crm.module.session.parcelable.mask.AppMaskParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.module.session.parcelable.metadata.AttributeType;
import de.velnerex.crm.module.session.parcelable.metadata.FieldType;
import de.velnerex.crm.util.Utilities;
import de.velnerex.crm.util.parcelable.ObjectMapperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Only static helpers; generateMask is the entry point and calls the other methods.
 */
class MaskBuilder {

    /**
     * Id of the view that the column titles of the current horizontal group hang below.
     * generateGroupViewLayout resets it to View.NO_ID for every group. The first column built with
     * groupNo > 0 then sets it to the id passed in from the previous group, and later columns of
     * the same group reuse it instead of the id returned by their left neighbour.
     */
    private static int mIdForColumnTopView;

    public static void generateMask(final ConstraintLayout              parentView,
                                    final Context                       context,
                                    final WorkSpaceTableModelParcelable entityDescriptionVO,
                                    final boolean                       isNew) {

        // The cast requires context to be a CursorMainActivity; the retained fragment found by tag
        // is only used to resolve the entity's metadata.
        final RetainedFragment retainedFragment = (RetainedFragment) ((CursorMainActivity) context ).getSupportFragmentManager().findFragmentByTag("RETAINED_FRAGMENT_MAIN");
        final ArrayList<AttributeMetaDataParcelable> attributesMetaData = AttributeMetaDataLogicController.resolveAttributeMetaDataListFor(entityDescriptionVO.entity);
        // isNew is passed through so the mask is resolved for a new or an existing entry; a null
        // mask means no views are added at all.
        final String mask = EntityMetaDataLogicController.resolveMask(isNew, EntityMetaDataLogicController.resolveEntityMetaData(retainedFragment, entityDescriptionVO.entity));
        if( mask == null ) return;

        // Converts the mask string into the AppMaskParcelable tree of tabs, groups, columns and
        // fields that the builders walk.
        final AppMaskParcelable appMaskParcelable = ObjectMapperHelper.INSTANCE.getMappedParcelable(mask, AppMaskParcelable.class );

        // only the first tab of the mask is used
        int groupNo = 0;
        // Carries the anchor from one group to the next: each call returns the id of the view the
        // following group is placed below. The initial 0 is never used as an anchor, because group
        // 0 is pinned to the top of parentView in both layout modes.
        int idOfTopViewOfCurrentGroup = 0;
        for (final AppMaskGroupParcelable maskGroupParcelable : appMaskParcelable.tabs.get(0).groups) {
            idOfTopViewOfCurrentGroup =
                    generateGroupViewLayout(entityDescriptionVO, parentView, maskGroupParcelable, context, attributesMetaData, groupNo, idOfTopViewOfCurrentGroup);
            // groupNo is part of every generated guideline and title id name, which keeps the ids
            // of different groups apart.
            groupNo++;
        }
    }


    /**
     * Returns the id of the view the next group should sit below. In vertical mode this is the
     * last column's result; in horizontal mode it is the last view of the column with the largest
     * height-factor sum. Returns 0 when the group has no columns.
     */
    private static int generateGroupViewLayout(final WorkSpaceTableModelParcelable          entityDescriptionVO,
                                               final ConstraintLayout                       parentView,
                                               final AppMaskGroupParcelable maskGroupParcelable,
                                               final Context                       context,
                                               final ArrayList<AttributeMetaDataParcelable> attributesMetaData,
                                               final int                           groupNo,
                                               int                                 idOfTopViewOfCurrentGroup) {
        // construct guidelines first. Guidelines will be column boundaries
        final boolean isVerticalLayout = shouldSortColumnsVerticallyIn(maskGroupParcelable, context);
        // Vertical mode is chosen only on phones where some column has a verticalPos other than
        // -1; it stacks the columns at full width in ascending verticalPos order and creates no
        // guidelines.
        if (isVerticalLayout) {
            doSortColumnsVerticallyIn(maskGroupParcelable);

        } else {
            // clone current view state
            final ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the constraints of the views already in parentView, so applying the
            // set after the loop keeps earlier groups in place while adding the guidelines.
            constraintSet.clone(parentView);

            // create column boundary guidelines. If is is last column, no guideline is needed, because right edge of col == right edge of layout
            final int amountOfCols = maskGroupParcelable.columns.size();
            // Running sum of column widths, used as guideline percentages. Example: widths 0.5,
            // 0.3 and 0.2 give guidelines at 0.5 and 0.8; the third column runs from 0.8 to the
            // right edge, so the last width is never read.
            float guidelineOffsetRel = 0;
            for (int i = 0; i < amountOfCols; i++) {
                final AppMaskColumnParcelable column = maskGroupParcelable.columns.get(i);
                // A column with width 0 does not advance the offset, so its guideline sits on the
                // previous one and the column takes no width.
                if (i != (amountOfCols - 1)) {
                    // The id comes from the group and column index; generateColumnViewLayout
                    // rebuilds the same name to look the guideline up again. Guideline i is the
                    // right edge of column i and the left edge of column i + 1.
                    int guidelineId = Utilities.generateViewId(groupNo + "_" + i + "_guideline");
                    // create only registers the guideline in the set; applyTo after the loop adds
                    // it to parentView as a view, and the findViewById lookups in
                    // generateColumnViewLayout depend on that.
                    constraintSet.create(guidelineId, ConstraintSet.VERTICAL);
                    guidelineOffsetRel += column.width;
                    constraintSet.setGuidelinePercent(guidelineId, guidelineOffsetRel);
                }
            }

            // apply guidelines
            constraintSet.applyTo(parentView);
        }

        // detect highest column of current tab
        final int colIdxOfHighestColumn = getColumnIndexOfHighestColumnIn(maskGroupParcelable);

        // Reset per group so that the first column of this group records its anchor afresh instead
        // of reusing the previous group's.
        mIdForColumnTopView = View.NO_ID;

        // for each column call constructor
        int idOfLastViewOfGroup = 0;
        // colIdx counts columns after any vertical sort, so in vertical mode the id names and the
        // first and last column checks follow the sorted order.
        int colIdx = 0;
        for (final AppMaskColumnParcelable maskColumnParcelable : maskGroupParcelable.columns) {
            // The returned id is fed into the next column call. In vertical mode it is the
            // column's last field view, so the next column stacks below it. In horizontal mode,
            // columns other than the last return their title id, which the next title ignores
            // because it uses mIdForColumnTopView or the top of parentView.
            idOfTopViewOfCurrentGroup = generateColumnViewLayout(entityDescriptionVO, parentView, maskColumnParcelable, isVerticalLayout, context, attributesMetaData, groupNo, colIdx, maskGroupParcelable.columns.size(), idOfTopViewOfCurrentGroup);

            // the top view id for a tab is the last view id of the current top column
            if (isVerticalLayout) {
                // vertical layout
                idOfLastViewOfGroup = idOfTopViewOfCurrentGroup;
            } else {
                // horizontal layout: lookup top view of highest column of current group
                if (colIdxOfHighestColumn == colIdx) {
                    // Only the column with the largest summed heightFactor decides where the next
                    // group starts. Its last field view is looked up by id because the column call
                    // may have returned its title id instead.
                    idOfLastViewOfGroup = resolveIdOfLastFieldInCol(parentView, maskColumnParcelable, idOfTopViewOfCurrentGroup);
                }
            }
            colIdx++;
        }


        return idOfLastViewOfGroup;
    }

    /**
     * Adds one column: a title TextView, then one field view for each mask field with matching
     * metadata, chained below the title, and returns an anchor id for the caller. In vertical mode
     * the title and fields span the full width. In horizontal mode they sit between guideline
     * colIdx - 1 and guideline colIdx of the group, with the layout's edges replacing the
     * guidelines for the first and last column.
     */
    private static int generateColumnViewLayout(final WorkSpaceTableModelParcelable          entityDescriptionVO,
                                                final ConstraintLayout                       parentView,
                                                final AppMaskColumnParcelable    maskColumnParcelable,
                                                final boolean                                isVerticalLayout, final Context context, final ArrayList<AttributeMetaDataParcelable> attributesMetaData, final int groupNo, final int colIdx, final int amountOfColumnsInCurrentGroup, final int idOfTopViewOfCurrentGroup) {
        final TextView titleView = new TextView(context);
        // The id name mixes the column title with the group and column index; a null title
        // contributes the text "null" to the name.
        int idViewTitle = Utilities.generateViewId(maskColumnParcelable.title + groupNo + "_" + colIdx + "_title");
        titleView.setId(idViewTitle);
        titleView.setTextAppearance(context, android.R.style.TextAppearance_Small);
        // Pixel sizes are computed once and reused for the title padding and for the field
        // paddings below.
        final int padding4dp = Utilities.dp2px(context, 4);
        final int padding8dp = Utilities.dp2px(context, 8);
        final int padding16dp = Utilities.dp2px(context, 16);
        titleView.setPadding(padding8dp, padding16dp,  padding8dp, padding8dp);
        titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_grey_100));
        titleView.setText(maskColumnParcelable.title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The view must be added before cloning, because clone only records views that are already
        // children of parentView.
        parentView.addView(titleView);

        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentView);

        // modify position of title
        if (isVerticalLayout) {
            // vertical constraint: all column titles are below their corresponding top view
            if (groupNo == 0) {
                // In vertical mode only the very first column of the mask touches the top edge;
                // every other title hangs below the anchor it was given, which is the previous
                // column's or the previous group's last view.
                if (colIdx == 0) {
                    constraintSet.connect(idViewTitle, ConstraintSet.TOP, parentView.getId(), ConstraintSet.TOP);
                } else {
                    constraintSet.connect(idViewTitle, ConstraintSet.TOP, idOfTopViewOfCurrentGroup, ConstraintSet.BOTTOM);
                }
            } else {
                constraintSet.connect(idViewTitle, ConstraintSet.TOP, idOfTopViewOfCurrentGroup, ConstraintSet.BOTTOM);
            }
            constraintSet.connect(idViewTitle, ConstraintSet.START, parentView.getId(), ConstraintSet.START);
            constraintSet.connect(idViewTitle, ConstraintSet.END, parentView.getId(), ConstraintSet.END);
        } else {
            // horizontal constraint: all columns start at their top view
            // top of group?
            if (groupNo == 0) {
                // start column-title-view at top of container
                constraintSet.connect(idViewTitle, ConstraintSet.TOP, parentView.getId(), ConstraintSet.TOP);
            } else {

                // take the top view of the first column in a group and not the longest column in a group
                if (mIdForColumnTopView == View.NO_ID) {
                    mIdForColumnTopView = idOfTopViewOfCurrentGroup;
                }
                // place the title below the last view of the preceding group
                constraintSet.connect(idViewTitle, ConstraintSet.TOP, mIdForColumnTopView, ConstraintSet.BOTTOM);
            }

            // start column-title-view at left boundary of its corresponding column
            if (colIdx == 0) {
                // first column
                // no guideline, if just one column
                constraintSet.connect(idViewTitle, ConstraintSet.START, parentView.getId(), ConstraintSet.START);

                // right view is optional
                View endGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + colIdx + "_guideline"));
                // This guideline exists only if there are several columns.
                if (endGuideline != null) {
                    // Guideline 0 exists only when the group has more than one column; with a
                    // single column findViewById returns null and the title spans to the layout's
                    // right edge instead.
                    constraintSet.connect(idViewTitle, ConstraintSet.END, endGuideline.getId(), ConstraintSet.START);
                } else {
                    constraintSet.connect(idViewTitle, ConstraintSet.END, parentView.getId(), ConstraintSet.END);
                }
            } else {
                // a guideline marks always start of a column
                View startGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + (colIdx - 1) + "_guideline"));

                // For colIdx > 0, guideline colIdx - 1 marks the left edge; it exists because only
                // the last column of a group gets no guideline.
                constraintSet.connect(idViewTitle, ConstraintSet.START, startGuideline.getId(), ConstraintSet.START);

                // The last column has no guideline of its own and runs to the right edge of
                // parentView.
                if (colIdx == amountOfColumnsInCurrentGroup - 1) {
                    constraintSet.connect(idViewTitle, ConstraintSet.END, parentView.getId(), ConstraintSet.END);
                } else {
                    View endGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + colIdx + "_guideline"));
                    constraintSet.connect(idViewTitle, ConstraintSet.END, endGuideline.getId(), ConstraintSet.START);
                }
            }
        }

        // apply ConstraintSet to column-title
        int titleHeight = isVerticalLayout ? (
                // phone and column title is null...(-> workspace empty-spaces) (also in a vertical layout)
                Utilities.isEmpty(maskColumnParcelable.title) && !Utilities.isTablet(context)
                        // and top position derives from meta-data
                        && maskColumnParcelable.verticalPos != -1)
                                // column needs not to be visible, therefore:
            ? ConstraintSet.MATCH_CONSTRAINT
                                    // otherwise leave WRAP_CONTENT
            : ConstraintSet.WRAP_CONTENT
            :
            // horizontal constraint: all column titles are visible
            ConstraintSet.WRAP_CONTENT
        ;
        // In vertical mode on a phone, a column with no title and a set verticalPos gets
        // MATCH_CONSTRAINT height with only its top connected; every other title wraps its text.
        constraintSet.constrainHeight(idViewTitle, titleHeight);
        // MATCH_CONSTRAINT width fills the space between the START and END connections set above.
        constraintSet.constrainWidth(idViewTitle, ConstraintSet.MATCH_CONSTRAINT);
        // Applied now so that the field constraint sets below, which clone parentView again, keep
        // the title's position.
        constraintSet.applyTo(parentView);

        // The chain starts at the title: each placed field becomes the anchor of the next one, and
        // this value is also the result when no field is placed.
        int idOfLastViewInColumn = idViewTitle;

        // for each field call constructor
        if (maskColumnParcelable.fields != null && maskColumnParcelable.fields.size() != 0) {
            final int amountOfFieldsInCurrentColumn = maskColumnParcelable.fields.size();
            int fieldNo = 0;
            for (final AppMaskFieldParcelable appMaskFieldParcelable : maskColumnParcelable.fields) {
                // Linear search of the metadata list for the attribute named by the field. A field
                // without a match gets no view and is skipped, but fieldNo still advances, so the
                // padding choice and the last-field check count it.
                for (final AttributeMetaDataParcelable attributeMetaDataParcelable : attributesMetaData) {
                    if (attributeMetaDataParcelable.id.equals(appMaskFieldParcelable.attributeName)) {
                        // Read-only and required flags are stored per attribute id on
                        // entityDescriptionVO before the view is created; the read-only flag
                        // depends on whether the current entry is new.
                        PropertyType.READONLY.put(entityDescriptionVO, attributeMetaDataParcelable.id, attributeMetaDataParcelable.isReadOnly(AttributeContainerLogicController.isNewEntry(entityDescriptionVO.mContextWorkSpaceResolver.mCurrentEntry)));
                        PropertyType.REQUIRED.put(entityDescriptionVO, attributeMetaDataParcelable.id, attributeMetaDataParcelable.required);
                        // createFieldView also writes the mask type and heightFactor into this
                        // shared metadata object.
                        final View fieldView = createFieldView(context, entityDescriptionVO, appMaskFieldParcelable, attributeMetaDataParcelable);

                        // Phones use 8dp and 4dp where tablets use 16dp and 8dp. Example on a
                        // phone for a middle field of a middle horizontal column: left 8, top 4,
                        // right 0, bottom 4 dp. The first field gets 8 on top and the last field 8
                        // at the bottom.
                        int paddingLeft      = Utilities.isTablet(context) ? padding16dp : padding8dp ;
                        int paddingTop       = 0;
                        if (fieldNo == 0) {
                            paddingTop = Utilities.isTablet(context) ? padding16dp : padding8dp;
                        } else {
                            paddingTop = Utilities.isTablet(context) ? padding8dp : padding4dp;
                        }
                        // Right padding stays 0 between side-by-side columns, so adjacent columns
                        // are separated only by the left padding of the next column.
                        int paddingRight     = 0;
                        if (isVerticalLayout) {
                            paddingRight = Utilities.isTablet(context) ? padding16dp : padding8dp ;
                        } else {
                            if (colIdx == amountOfColumnsInCurrentGroup - 1) {
                                // right-most (last) corresponds with group border
                                paddingRight = Utilities.isTablet(context) ? padding16dp : padding8dp ;
                            }
                        }
                        int paddingBottom    = 0;
                        if (fieldNo == amountOfFieldsInCurrentColumn - 1) {
                            paddingBottom = Utilities.isTablet(context) ? padding16dp : padding8dp;
                        } else {
                            paddingBottom = Utilities.isTablet(context) ? padding8dp : padding4dp;
                        }

                        fieldView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        // Added before cloning for the same reason as the title.
                        parentView.addView(fieldView);

                        final ConstraintSet fieldViewConstraintSet = new ConstraintSet();
                        fieldViewConstraintSet.clone(parentView);

                        // Each field hangs below the previous view of its own column, starting at
                        // the title, so the fields of one column form a vertical chain.
                        fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.TOP, idOfLastViewInColumn, ConstraintSet.BOTTOM);

                        if (isVerticalLayout) {
                            fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.START, parentView.getId(), ConstraintSet.START);
                            fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.END , parentView.getId(), ConstraintSet.END  );
                        } else {
                            // Same edge rules as for the title: column 0 runs from the left edge
                            // to guideline 0 or to the right edge, and later columns run from the
                            // preceding guideline to their own guideline or to the right edge.
                            if (colIdx == 0) {
                                // no guideline, if just one column
                                fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.START, parentView.getId(), ConstraintSet.START);

                                View endGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + colIdx + "_guideline"));
                                // right view is optional
                                if (endGuideline != null) {
                                    fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.END, endGuideline.getId(), ConstraintSet.START);
                                } else {
                                    fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.END, parentView.getId(), ConstraintSet.END);
                                }
                            } else if (amountOfColumnsInCurrentGroup > 1) {

                                // a guideline marks always start of a next column
                                View startGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + (colIdx - 1) + "_guideline"));

                                fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.START, startGuideline.getId(), ConstraintSet.START);

                                if (colIdx == amountOfColumnsInCurrentGroup - 1) {
                                    fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.END, parentView.getId(), ConstraintSet.END);
                                } else {

                                    View endGuideline = parentView.findViewById(Utilities.generateViewId(groupNo + "_" + colIdx + "_guideline"));

                                    fieldViewConstraintSet.connect(fieldView.getId(), ConstraintSet.END, endGuideline.getId(), ConstraintSet.START);
                                }
                            }
                        }

                        fieldViewConstraintSet.constrainHeight(fieldView.getId(), ConstraintSet.WRAP_CONTENT);
                        fieldViewConstraintSet.constrainWidth(fieldView.getId(), ConstraintSet.MATCH_CONSTRAINT);
                        fieldViewConstraintSet.applyTo(parentView);

                        // On the column's last mask field the method returns directly, before
                        // idOfLastViewInColumn is updated. Example with three horizontal columns:
                        // columns 0 and 1 return their title id and column 2 its last field id; in
                        // vertical mode every column returns its last field id.
                        if (fieldNo == amountOfFieldsInCurrentColumn - 1) {
                            // horizontal layout: columns other than the last one report their title view
                            return !isVerticalLayout && colIdx != amountOfColumnsInCurrentGroup - 1 ? idViewTitle : fieldView.getId();
                        }
                        idOfLastViewInColumn = fieldView.getId();
                        // Stops at the first metadata entry with this id, so any later entry with
                        // the same id is not used.
                        break;
                    }
                }
                fieldNo++;
            }
        }
        // Reached when the column has no fields or its last field had no matching metadata: the id
        // of the last placed view, or the title id.
        return idOfLastViewInColumn;
    }


    /**
     * Picks the widget class for one mask field and initialises it with the metadata. A mask type
     * other than DEFAULT selects the widget by that type; DEFAULT falls back to the attribute's
     * own type, with a plain text view for any attribute type not listed. It returns null for a
     * non-DEFAULT mask type that is not among the handled cases, and valueOf throws
     * IllegalArgumentException for a name that is not in the enum.
     */
    private static View createFieldView(final Context context, final WorkSpaceTableModelParcelable entityDescriptionVO, final AppMaskFieldParcelable appMaskFieldParcelable, final AttributeMetaDataParcelable attributeMetaDataParcelable) {
        final IFieldView fieldView;
        if (!appMaskFieldParcelable.type.equals(FieldType.DEFAULT.name())) {
            switch (FieldType.valueOf(appMaskFieldParcelable.type)) {
                case PHONE_FIELD:
                    final PackageManager pm = context.getPackageManager();
                    boolean hasManagerPermission =
                            pm.checkPermission(android.Manifest.permission.CALL_PHONE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                            pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    boolean isNoPhone = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                    // A plain text view replaces the phone widget only when both CALL_PHONE and
                    // READ_PHONE_STATE are granted and the device reports PHONE_TYPE_NONE; in
                    // every other case the phone widget is used.
                    if (hasManagerPermission && isNoPhone) {
                        fieldView = new FieldTextView<>(context);
                    } else {
                        fieldView = new FieldPhoneView(context);
                    }
                    break;
                case SIGNATURE_FIELD:
                    fieldView = new FieldImageView(context, FieldType.SIGNATURE_FIELD);
                    break;
                case SIGNATURE_TIMESTAMP_FIELD:
                    fieldView = new FieldImageView(context, FieldType.SIGNATURE_TIMESTAMP_FIELD);
                    break;
                case LOCATION_FIELD:
                    fieldView = new FieldLocationView(context);
                    break;
                case MAIL_FIELD:
                    fieldView = new FieldMailView(context);
                    break;
                case URL_FIELD:
                    fieldView = new FieldUrlView(context);
                    break;
                default:
                    fieldView = null;
                    break;
            }
        } else {
            switch (AttributeType.valueOf(attributeMetaDataParcelable._type)) {
                case INTEGER_TEXT_FIELD:
                    fieldView = new FieldIntegerView(context);
                    break;
                case LONG_TEXT_FIELD:
                    fieldView = new FieldLongView(context);
                    break;
                case DECIMAL_FIELD:
                    fieldView = new FieldDecimalView(context);
                    break;
                case JCHECK_BOX:
                    fieldView = new FieldBooleanView(context);
                    break;
                case DATE_TEXT_FIELD:
                // Both date attribute types share the split date-time widget.
                case SPLITTED_DATE_TIME_FIELD:
                    fieldView = new FieldSplittedDateTimeView(context);
                    break;
                case LOOKUP_FIELD:
                    fieldView = new FieldSplittedLookupView(context);
                    break;
                case PASSWORD_FIELD:
                    fieldView = new FieldPasswordView(context);
                    break;
                case URL_FIELD:
                    fieldView = new FieldUrlView(context);
                    break;
                case EDITOR_PANE:
                    fieldView = new FieldMemoView(context);
                    break;
                case IMAGE_SELECTION_FIELD:
                    // This branch is reached only when the mask type is DEFAULT, so the image view
                    // receives FieldType.DEFAULT here.
                    fieldView = new FieldImageView(context, FieldType.valueOf(appMaskFieldParcelable.type));
                    break;
                case HTML_EDITOR:
                    fieldView = new FieldHtmlView(context);
                    break;
                default:
                    fieldView = new FieldTextView<>(context);
                    break;
            }
        }
        // Both values are written into the metadata before create, which receives this same
        // object.
        attributeMetaDataParcelable.fieldMaskType = appMaskFieldParcelable.type;
        attributeMetaDataParcelable.fieldHeight = appMaskFieldParcelable.heightFactor;
        View view = null;
        if (fieldView != null) {
            fieldView.create(attributeMetaDataParcelable, entityDescriptionVO);
            view =(View)fieldView;
            // The tag carries the attribute name, and resolveIdOfLastFieldInCol rebuilds the id
            // name attributeName + "_view" to find this view.
            view.setTag(appMaskFieldParcelable.attributeName);
            view.setId(Utilities.generateViewId(appMaskFieldParcelable.attributeName + "_view"));
        }
        return view;
    }


    /**
     * Sums heightFactor per column and returns the index of the largest sum. Only a strictly
     * larger sum replaces the leader, so ties keep the leftmost column, and 0 is returned when
     * every sum is 0 or there are no columns. Example: sums 2, 4, 4 give index 1.
     */
    private static int getColumnIndexOfHighestColumnIn(AppMaskGroupParcelable maskGroupParcelable) {
        int columnHeight = 0;
        int highestHeight = 0;
        int colIdxWithHighestAmountOfFields = 0;
        for (int i = 0; i < maskGroupParcelable.columns.size(); i++) {
            AppMaskColumnParcelable column = maskGroupParcelable.columns.get(i);
            columnHeight = 0;
            for (int j = 0; j < column.fields.size(); j++) {
                AppMaskFieldParcelable field = column.fields.get(j);
                columnHeight += field.heightFactor;
            }
            if (columnHeight > highestHeight) {
                highestHeight = columnHeight;
                colIdxWithHighestAmountOfFields = i;
            }
        }
        return colIdxWithHighestAmountOfFields;
    }

    /**
     * Returns true only on a non-tablet device when at least one column has a verticalPos other
     * than -1; tablets always get the horizontal layout, and an empty column list gives false.
     */
    private static boolean shouldSortColumnsVerticallyIn(AppMaskGroupParcelable maskGroupParcelable, Context context) {
        boolean shouldSortVertically = false;
        for (final AppMaskColumnParcelable appMaskColumnParcelable : maskGroupParcelable.columns) {
            if (!Utilities.isTablet(context))
                if (appMaskColumnParcelable.verticalPos != -1) {
                    shouldSortVertically = true;
                    break;
                }
        }
        return shouldSortVertically;
    }

    private static void doSortColumnsVerticallyIn(AppMaskGroupParcelable maskGroupParcelable) {
        // Sorts the parsed mask's column list in place by ascending verticalPos. Collections.sort
        // is stable, so columns with equal positions keep their mask order, and columns at -1 come
        // first.
        Collections.sort(maskGroupParcelable.columns, new Comparator<AppMaskColumnParcelable>() {

            @Override
            public int compare(AppMaskColumnParcelable left, AppMaskColumnParcelable right) {
                if (left.verticalPos > right.verticalPos) {
                    return 1;
                } else if (left.verticalPos < right.verticalPos) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * The view id of the column's last mask field follows createFieldView's "name_view" scheme.
     * When the column has no fields, or its last field got no view (no matching metadata), the
     * id the column's layout returned is used: its last view, or its title.
     */
    private static int resolveIdOfLastFieldInCol(ConstraintLayout parentView, AppMaskColumnParcelable maskColumnParcelable, int idOfLastViewInCol) {
        if (maskColumnParcelable.fields == null || maskColumnParcelable.fields.isEmpty()) {
            return idOfLastViewInCol;
        }
        final int idOfLastField = Utilities.generateViewId(maskColumnParcelable.fields.get(maskColumnParcelable.fields.size() - 1).attributeName + "_view");
        // The lookup tells a last field that got a view apart from one that was skipped for lack
        // of metadata.
        return parentView.findViewById(idOfLastField) != null ? idOfLastField : idOfLastViewInCol;
    }
}
