/*
 * Lays out conversation bar buttons in one horizontal row, inflating a TextView per button from a
 * layout picked by the button's layout kind. Measuring first sizes every child without limits. If
 * the summed width exceeds the allowed width, or the tallest child exceeds the allowed height,
 * children wider than the average share are remeasured into the room the narrower ones leave.
 * onLayout then places the children left to right from the top-left padding, with dividerSize
 * gaps. Setting the buttons, divider size or maximum sizes triggers a new layout pass.
 */
package com.vk.im.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.R

/**
 * Автоматически вычисляет размер кнопок, находя оптимальное расположение.
 */
class ConversationBarButtonsView : ViewGroup {
	
	// <editor-fold desc="Properties">
	
	private lateinit var inflater: LayoutInflater
	
	/**
	 * Each assignment discards all current child views and inflates new ones, even when the list
	 * is unchanged.
	 */
	var buttons: List<ConversationBar.Button> = emptyList()
		set(value) {
			field = value
			rebuildButtons()
		}
	
	/**
	 * Gap in pixels between neighbouring buttons; onMeasure counts (childCount - 1) of them as
	 * extra horizontal padding.
	 */
	var dividerSize: Int = 0
		set(value) {
			field = value
			onDividerSizeChanged()
		}
	
	/**
	 * Limit on the children's combined width in pixels, excluding padding and dividers;
	 * applyAttributes defaults it to Integer.MAX_VALUE, which leaves only the parent's limit.
	 */
	var maximumWidth: Int = 0
		set(value) {
			field = value
			onMaximumSizeChanged()
		}
	
	var maximumHeight: Int = 0
		set(value) {
			field = value
			onMaximumSizeChanged()
		}
	
	/**
	 * Read when a click happens, so it can be set before or after buttons.
	 */
	var onButtonClickListener: ((button: ConversationBar.Button) -> Unit)? = null
	
	//</editor-fold>
	
	// <editor-fold desc="Initialization">
	
	constructor(context: Context) : super(context) {
		init(context, null, 0, 0)
	}
	
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init(context, attrs, 0, 0)
	}
	
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(context, attrs, defStyleAttr, 0)
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
		init(context, attrs, defStyleAttr, defStyleRes)
	}
	
	/**
	 * The inflater must be set before buttons is first assigned; the attribute setters called next
	 * only request layout and inflate nothing.
	 */
	private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
		inflater = LayoutInflater.from(context)
		applyAttributes(context, attrs, defStyleAttr, defStyleRes)
	}
	
	//</editor-fold>
	
	// <editor-fold desc="Layout parameters">
	
	private fun createLayoutParams(): ViewGroup.LayoutParams {
		return ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		)
	}
	
	//</editor-fold>
	
	// <editor-fold desc="Exhibition">
	
	private fun getTotalChildWidth(): Int {
		val childCount = childCount
		var width = 0
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			width += child.measuredWidth
		}
		
		return width
	}
	
	private fun getMaxChildHeight(): Int {
		val childCount = childCount
		var height = 0
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			height = Math.max(height, child.measuredHeight)
		}
		
		return height
	}
	
	/**
	 * Перемеряет слишком широкие дочерние представления, чтобы они уместились в [width] x [height].
	 * Изначально достаточно узкие дочерние представления остаются нетронутыми.
	 */
	private fun distributeWidth(width: Int, height: Int) {
		val childCount = childCount
		// Only called with at least one child, since onMeasure returns early at zero. Example:
		// width 300 and children 50, 200 and 150 wide give an average of 100; one narrow child
		// totals 50, so the two wide ones share (300 - 50) / 2 = 125 each.
		val averageSize = width / childCount
		
		var narrowCount = 0
		var narrowWidth = 0
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			if (child.measuredWidth <= averageSize) {
				narrowCount += 1
				narrowWidth += child.measuredWidth
			}
		}
		
		val wideCount = this.childCount - narrowCount
		// Reached when onMeasure calls this because the row is too tall while every width is
		// within the average; the children keep their unbounded measurements.
		if (wideCount == 0) {
			return
		}
		
		val expandedWidth = (width - narrowWidth) / wideCount
		
		// AT_MOST lets a remeasured child end up narrower than its share, and caps its height;
		// narrow children keep their unbounded size and height.
		val widthMeasureSpec = MeasureSpec.makeMeasureSpec(expandedWidth, MeasureSpec.AT_MOST)
		val heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			
			// Uses the same test as the counting loop, so exactly wideCount children are
			// remeasured.
			if (child.measuredWidth > averageSize) {
				child.measure(widthMeasureSpec, heightMeasureSpec)
			}
		}
	}
	
	//</editor-fold>
	
	// <editor-fold desc="Buttons">
	
	private fun rebuildButtons() {
		removeAllViews()
		
		for (button in buttons) {
			val buttonView = createButtonView(button)
			// These WRAP_CONTENT params replace those built during inflation; onMeasure passes its
			// own specs to the children anyway.
			val buttonParams = createLayoutParams()
			// Each listener captures its own button model, so the callback receives the model the
			// view was built from.
			val buttonClickListener = View.OnClickListener { onButtonClickListener?.invoke(button) }
			
			buttonView.setOnClickListener(buttonClickListener)
			addView(buttonView, buttonParams)
		}
		
		requestLayout()
		invalidate()
	}
	
	private fun createButtonView(button: ConversationBar.Button): View {
		return when (button.layout) {
			ConversationBar.ButtonLayout.PRIMARY -> createPrimaryButton(button)
			ConversationBar.ButtonLayout.SECONDARY -> createSecondaryButton(button)
			ConversationBar.ButtonLayout.TERTIARY -> createTertiaryButton(button)
		}
	}
	
	private fun createPrimaryButton(button: ConversationBar.Button): View {
		// The layout's root must be a TextView for this cast to succeed.
		val view = inflater.inflate(R.layout.vkim_dialog_bar_button_primary, this, false) as TextView
		view.text = button.text
		return view
	}
	
	private fun createSecondaryButton(button: ConversationBar.Button): View {
		val view = inflater.inflate(R.layout.vkim_dialog_bar_button_secondary, this, false) as TextView
		view.text = button.text
		return view
	}
	
	private fun createTertiaryButton(button: ConversationBar.Button): View {
		val view = inflater.inflate(R.layout.vkim_dialog_bar_button_tertiary, this, false) as TextView
		view.text = button.text
		return view
	}
	
	//</editor-fold>
	
	// <editor-fold desc="State management">
	
	private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConversationBarButtonsView, defStyleAttr, defStyleRes)
		// Assigning through the setters here requests a layout even during construction.
		maximumWidth = typedArray.getDimensionPixelSize(R.styleable.ConversationBarButtonsView_android_maxWidth, Integer.MAX_VALUE)
		maximumHeight = typedArray.getDimensionPixelSize(R.styleable.ConversationBarButtonsView_android_maxHeight, Integer.MAX_VALUE)
		dividerSize = typedArray.getDimensionPixelSize(R.styleable.ConversationBarButtonsView_vkim_divider_size, 0)
		typedArray.recycle()
	}
	
	private fun onDividerSizeChanged() {
		requestLayout()
		invalidate()
	}
	
	private fun onMaximumSizeChanged() {
		requestLayout()
		invalidate()
	}
	
	//</editor-fold>
	
	// <editor-fold desc="Layout">
	
	private fun remeasureChildrenUnbounded() {
		// UNSPECIFIED lets each child report its natural size and clears any constrained
		// measurement from an earlier pass.
		val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
		val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
		
		val childCount = childCount
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			child.measure(widthMeasureSpec, heightMeasureSpec)
		}
	}
	
	/**
	 * Ignores the given bounds; children start at the left and top padding and are top-aligned,
	 * with no vertical centring.
	 */
	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		var dx = paddingLeft
		val dy = paddingTop
		
		val childCount = childCount
		
		for (i in 0 until childCount) {
			val child = getChildAt(i)
			
			child.layout(dx, dy, dx + child.measuredWidth, dy + child.measuredHeight)
			// After layout, child.right equals dx plus its measured width, so the next child
			// starts one divider further.
			dx = child.right + dividerSize
		}
	}
	
	override fun onMeasure(parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
		val paddingLeft = paddingLeft
		val paddingRight = paddingRight
		val paddingTop = paddingTop
		val paddingBottom = paddingBottom
		
		// Reads the childCount property, as the local is declared below; with three children and
		// an 8 px divider this adds 16.
		val dividersWidth = Math.max(0, (childCount - 1) * dividerSize)
		val horizontalPadding = paddingLeft + paddingRight + dividersWidth
		val verticalPadding = paddingTop + paddingBottom + 0
		
		val childCount = childCount
		// With no buttons the view is only as large as its padding.
		if (childCount == 0) {
			setMeasuredDimension(horizontalPadding, verticalPadding)
			return
		}
		
		val widthSpecMode = MeasureSpec.getMode(parentWidthMeasureSpec)
		val widthSpecSize = MeasureSpec.getSize(parentWidthMeasureSpec)
		
		val heightSpecMode = MeasureSpec.getMode(parentHeightMeasureSpec)
		val heightSpecSize = MeasureSpec.getSize(parentHeightMeasureSpec)
		
		val parentWidth = when (widthSpecMode) {
			MeasureSpec.AT_MOST -> widthSpecSize
			MeasureSpec.EXACTLY -> widthSpecSize
			// An unbounded parent leaves maximumWidth as the only limit.
			MeasureSpec.UNSPECIFIED -> Integer.MAX_VALUE
			else -> Integer.MAX_VALUE
		}
		
		val parentHeight = when (heightSpecMode) {
			MeasureSpec.AT_MOST -> heightSpecSize
			MeasureSpec.EXACTLY -> heightSpecSize
			MeasureSpec.UNSPECIFIED -> Integer.MAX_VALUE
			else -> Integer.MAX_VALUE
		}
		
		// The right-hand maximumWidth is the property. Example: an AT_MOST 400 parent, 16 px side
		// padding and three children with 8 px dividers give 400 - 48 = 352, then capped by the
		// property; max(0, …) stops oversized padding from going negative.
		val maximumWidth = Math.min(Math.max(0, parentWidth - horizontalPadding), maximumWidth)
		val maximumHeight = Math.min(Math.max(0, parentHeight - verticalPadding), maximumHeight)
		
		remeasureChildrenUnbounded()
		
		var measuredWidth = horizontalPadding + getTotalChildWidth()
		var measuredHeight = verticalPadding + getMaxChildHeight()
		
		// Both branches redistribute with the same limits and then recompute the totals from the
		// children's new measurements.
		if (measuredWidth - horizontalPadding > maximumWidth) {
			distributeWidth(maximumWidth, maximumHeight)
			measuredWidth = horizontalPadding + getTotalChildWidth()
			measuredHeight = verticalPadding + getMaxChildHeight()
		} else if (measuredHeight - verticalPadding > maximumHeight) {
			distributeWidth(maximumWidth, maximumHeight)
			measuredWidth = horizontalPadding + getTotalChildWidth()
			measuredHeight = verticalPadding + getMaxChildHeight()
		}
		
		setMeasuredDimension(measuredWidth, measuredHeight)
	}
	
	//</editor-fold>
	
}
