/*
 * A compound input widget that inflates a layout holding an autocomplete field, an optional tinted
 * icon, a divider and a container for extra views, then configures them from XML attributes.
 * Inflation must come before the view lookups, and the attributes are applied after both. The
 * public setters update the cached field and the child view together. A text watcher compares the
 * field with a baseline held in text and reports only transitions between MODIFIED and UNCHANGED
 * to one optional listener. The mode decides only whether the container is forced visible and
 * whether taps on the field act as clicks on this widget.
 */
package com.prirero.android.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import com.prirero.android.R

class PrireRoEditText : FrameLayout {
    private val layoutResource = R.layout.edit_text
    private val editText: AutoCompleteTextView
    private val iconView: ImageView
    private val dividerView: View
    private val container: LinearLayout
    private var textStateListener: TextStateCallbacks? = null

    /**
     * Baseline for change detection, set from the attribute or setText; typing never updates it,
     * and getText reads the field instead.
     */
    private var text: String? = null
    private var hint: String? = null
    private var iconRes: Int = 0
    /**
     * These initial colours are the same as the fallbacks used below when an attribute is absent.
     */
    private var textColor: Int = context.resources.getColor(R.color.text_primary)
    private var hintColor: Int = context.resources.getColor(R.color.gray_mid)
    private var iconColor: Int = context.resources.getColor(R.color.gray_dark)
    private var dividerColor: Int = context.resources.getColor(R.color.gray_light)
    private var maxLines = 1
    private var editTextFocusableInTouchMode = true
    /**
     * Default asks the keyboard not to go full-screen and to show a Done action, which the editor
     * action listener reacts to.
     */
    private var editTextImeOptions: Int = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
    private var editTextInputType: Int = InputType.TYPE_CLASS_TEXT
    private var mode = Mode.EDIT_TEXT
    /**
     * Starts UNCHANGED because the field begins holding exactly the baseline text.
     */
    private var textState = TextState.UNCHANGED

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        FrameLayout.inflate(context, layoutResource, this)

        editText = findViewById(R.id.edit_text)
        iconView = findViewById(R.id.icon)
        dividerView = findViewById(R.id.divider)
        container = findViewById(R.id.container)

        // Recycled in finally so the typed array is released even if a read throws.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.PrireRoEditText, 0, 0)
        try {
            text = ta.getString(R.styleable.PrireRoEditText_peText)
            hint = ta.getString(R.styleable.PrireRoEditText_peHint)
            iconRes = ta.getResourceId(R.styleable.PrireRoEditText_peIcon, 0)
            textColor = ta.getColor(R.styleable.PrireRoEditText_peTextColor, context.resources.getColor(R.color.text_primary))
            hintColor = ta.getColor(R.styleable.PrireRoEditText_peHintColor, context.resources.getColor(R.color.gray_mid))
            iconColor = ta.getColor(R.styleable.PrireRoEditText_peIconColor, context.resources.getColor(R.color.gray_dark))
            dividerColor = ta.getColor(R.styleable.PrireRoEditText_peSeparatorColor, context.resources.getColor(R.color.gray_light))
            maxLines = ta.getInt(R.styleable.PrireRoEditText_peMaxLines, 1)
            editTextFocusableInTouchMode = ta.getBoolean(R.styleable.PrireRoEditText_peFocusableInTouchMode, true)
            // An imeOptions value given in XML replaces both default flags, so Done and no-extract
            // apply only if that value includes them.
            editTextImeOptions = ta.getInt(R.styleable.PrireRoEditText_android_imeOptions, EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE)
            editTextInputType = ta.getInt(R.styleable.PrireRoEditText_android_inputType, InputType.TYPE_CLASS_TEXT)
            // A value that matches no entry leaves mode at EDIT_TEXT, for example 5. The loop
            // variable shadows the property, hence this.mode.
            if (ta.hasValue(R.styleable.PrireRoEditText_peMode)) {
                val modeValue = ta.getInt(R.styleable.PrireRoEditText_peMode, 0)
                for (mode in Mode.values()) {
                    if (modeValue == mode.value) {
                        this.mode = mode
                        break
                    }
                }
            }
        } finally {
            ta.recycle()
        }

        // The text is set before the watcher is added below, so this initial value fires no state
        // transition.
        editText.setText(text)
        editText.setHint(hint)
        editText.setTextColor(textColor)
        editText.setHintTextColor(hintColor)
        editText.setMaxLines(maxLines)
        editText.setFocusableInTouchMode(editTextFocusableInTouchMode)
        editText.setImeOptions(editTextImeOptions)
        editText.setInputType(editTextInputType)

        // Resource id 0 means no icon, so the icon view is collapsed instead of left empty.
        if (iconRes != 0) {
            iconView.setVisibility(View.VISIBLE)
            iconView.setImageResource(iconRes)
            iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        } else {
            iconView.setVisibility(View.GONE)
        }

        dividerView.setBackgroundColor(dividerColor)

        // Returning true for Done consumes it, so the field's own Done handling does not run after
        // focus is cleared; other actions return false and keep the default behaviour.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var hookConsumed = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hookConsumed = true
                    editText.clearFocus()
                }

                return hookConsumed
            }
        })

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Each callback fires only on a transition between states, not on every keystroke,
                // and "unchanged" means equal to the baseline in text (a null baseline counts as
                // empty), not to the previous content.
                when (textState) {
                    TextState.UNCHANGED -> {
                        // Example: with a null baseline, typing "a" compares "a" with "", moves to
                        // MODIFIED and calls onTextModified once; further typing calls nothing
                        // until the field returns to "".
                        if (s.toString() != text.orEmpty()) {
                            textState = TextState.MODIFIED
                            if (textStateListener != null) textStateListener!!.onTextModified()
                        }
                    }
                    TextState.MODIFIED -> {
                        if (s.toString() == text.orEmpty()) {
                            textState = TextState.UNCHANGED
                            if (textStateListener != null) textStateListener!!.onTextUnchanged()
                        }
                    }
                }
            }
        })

        // Only PICKER forces the container visible; in the other modes it keeps the visibility
        // from the layout until setContainerVisibility is called. A tap on a picker's field runs
        // this view's click listener.
        if (mode === PrireRoEditText.Mode.PICKER) {
            container.setVisibility(View.VISIBLE)
            editText.setOnClickListener { performClick() }
        }
    }

    fun getEditText(): AutoCompleteTextView {
        return editText
    }

    /**
     * The baseline must be stored before the field is updated, because editText.setText runs the
     * watcher; with the old baseline it could report a spurious modification. onTextUnchanged is
     * then called even if the state was already UNCHANGED.
     */
    fun setText(text: String?) {
        this.text = text
        editText.setText(text)
        textState = TextState.UNCHANGED
        if (textStateListener != null) textStateListener!!.onTextUnchanged()
    }

    /**
     * Returns the live field content, which may differ from the baseline, and is an empty string
     * rather than null when the field is blank.
     */
    fun getText(): String {
        return editText.text.toString()
    }

    fun setHint(hint: String?) {
        this.hint = hint
        editText.setHint(hint)
    }

    fun setMaxLines(maxLines: Int) {
        this.maxLines = maxLines
        editText.setMaxLines(maxLines)

    }

    /**
     * Only swaps the image and visibility; the tint is not reapplied here.
     */
    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
        if (iconRes != 0) {
            iconView.setVisibility(View.VISIBLE)
            iconView.setImageResource(iconRes)
        } else {
            iconView.setVisibility(View.GONE)
        }
    }

    fun setTextColor(color: Int) {
        this.textColor = color
        editText.setTextColor(textColor)
    }

    fun setHintColor(color: Int) {
        this.hintColor = color
        editText.setHintTextColor(hintColor)
    }

    fun setIconColor(color: Int) {
        this.iconColor = color
        iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
    }

    fun setDividerColor(color: Int) {
        this.dividerColor = color
        dividerView.setBackgroundColor(dividerColor)
    }

    /**
     * Holds one listener; a new call replaces the previous one, and transitions that already
     * happened are not replayed.
     */
    fun setTextStateListener(callbacks: TextStateCallbacks) {
        textStateListener = callbacks
    }

    /**
     * Takes the id of the view the suggestion drop-down is positioned against.
     */
    fun setDropDownAnchor(anchor: Int) {
        editText.setDropDownAnchor(anchor)
    }

    fun showDropDown() {
        editText.showDropDown()
    }

    /**
     * Suggestions come from this adapter; setThreshold sets how many typed characters are needed
     * before they appear.
     */
    fun setAdapter(adapter: ArrayAdapter<*>?) {
        editText.setAdapter<ArrayAdapter<*>>(adapter)
    }

    fun getAdapter(): ListAdapter? {
        return editText.getAdapter()
    }

    fun setThreshold(threshold: Int) {
        editText.setThreshold(threshold)
    }

    fun setOnItemClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        editText.setOnItemClickListener(onItemClickListener)
    }

    /**
     * Passes index straight to the container's addView, where -1 appends at the end.
     */
    fun addViewToContainer(view: View?, index: Int) {
        container.addView(view, index)
    }

    fun removeViewFromContainer(view: View?) {
        container.removeView(view)
    }

    fun removeAllContainerViews() {
        container.removeAllViews()
    }

    fun setContainerVisibility(visibility: Int) {
        container.setVisibility(visibility)
    }

    /**
     * value is the integer stored by the peMode attribute; the constructor matches it against
     * these entries.
     */
    enum class Mode(val value: Int) {
        EDIT_TEXT(0),
        SUGGESTIONS(1),
        PICKER(2)
    }

    enum class TextState {
        MODIFIED,
        UNCHANGED,
    }

    /**
     * Both callbacks run from the text watcher or from setText, on whichever thread changed the
     * text.
     */
    interface TextStateCallbacks {
        fun onTextModified()

        fun onTextUnchanged()
    }
}
