/*
 * Holds the views of one multiple-choice answer row, looked up once by id when the row is created.
 * These are the answer text, the drag handle, the remove button and both correctness controls;
 * McAnswerAdapter shows at most one of the two controls for a given mode. The drag callbacks are
 * empty, so a row gets no extra styling while it is dragged or released.
 */
package app.editor.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import touch.ItemTouchViewHolder;
import recycler.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class McAnswerViewHolder extends BaseViewHolder implements ItemTouchViewHolder {
    public final TextView answerText;
    public final CheckBox isCorrectCheckBox;
    public final RadioButton isCorrectRadioButton;
    /**
     * Kept as a field so the adapter and the row listeners reach the row view through the holder.
     */
    public final View itemView;
    public final ImageView moveButton;
    public final ImageView removeButton;

    /**
     * Each lookup is null-checked, so a layout missing any of these ids fails here when the holder
     * is built.
     */
    public McAnswerViewHolder(View view) {
        super(view);
        this.itemView = view;
        View findViewById = view.findViewById(R.id.text_view_list_view_mc_answers_item_answer);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.answerText = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.image_button_mc_answer_move);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.moveButton = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.image_button_mc_answer_remove);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.removeButton = (ImageView) findViewById3;
        View findViewById4 = view.findViewById(R.id.check_box_is_correct);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.isCorrectCheckBox = (CheckBox) findViewById4;
        View findViewById5 = view.findViewById(R.id.radiobutton_is_correct);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.isCorrectRadioButton = (RadioButton) findViewById5;
    }

    @Override // app.touch.ItemTouchViewHolder
    public final void onItemClear() {
    }

    @Override // app.touch.ItemTouchViewHolder
    public final void onItemSelected() {
    }
}
