/*
 * Draws the outline of up to three tabs to the left of a content panel: the selected tab is
 * stroked in white together with the panel border so the two read as one shape, while unselected
 * tabs are stroked in dark gray over a white-to-black gradient band along their top. Callers set
 * the panel and tab rectangles with the size setters, choose a tab with a select method and may
 * disable tabs. onDraw then passes the canvas to drawPath, which a subclass can override for a
 * different layout. The geometry lives in protected int fields shared by the setters and the
 * drawing code.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomBackgroundView extends View {
    /**
     * Radius of every rounded corner and the inset where straight segments give way to curves:
     * 15dp converted to pixels and truncated, e.g. 30px at density 2.0 and 22px at density 1.5.
     */
    protected int BEZIER_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    /**
     * Height of the gradient band on unselected tabs; being equal to BEZIER_PADDING, the band is
     * as tall as its corner curves, and its straight side segments have zero length.
     */
    protected int GRADIENT_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
    protected int tab1Left;
    protected int tab1Right;
    protected int tab1Top;
    protected int tab1Bottom;
    protected int tab2Left;
    protected int tab2Right;
    protected int tab2Top;
    protected int tab2Bottom;
    protected int tab3Left;
    protected int tab3Right;
    protected int tab3Top;
    protected int tab3Bottom;
    protected int tabContentLeft;
    protected int tabContentRight;
    protected int tabContentTop;
    protected int tabContentBottom;
    /**
     * A disabled tab gets neither its gradient band nor its outline.
     */
    protected boolean isButton1Enabled = true;
    protected boolean isButton2Enabled = true;
    protected boolean isButton3Enabled = true;

    /**
     * A select method leaves exactly one of these true; all start false, so until one is called
     * every enabled tab is drawn unselected and the panel's left edge stays open.
     */
    protected Boolean isFirstTabSelected = false;
    protected Boolean isSecondTabSelected = false;
    protected Boolean isThirdTabSelected = false;
    protected Paint selectionlinePaint;
    protected Paint grayPaint;
    /**
     * Fill paints for the three tabs' gradient bands, each given a fresh shader placed at its own
     * tab on every draw.
     */
    protected Paint gradientPaint;
    protected Paint gradientPaint2;
    protected Paint gradientPaint3;

    public CustomBackgroundView(Context context) {
        super(context);
        initDraw();
    }

    public CustomBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDraw();
    }

    public CustomBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDraw();
    }

    private void initDraw() {
        selectionlinePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        selectionlinePaint.setAntiAlias(true);
        selectionlinePaint.setDither(true);
        selectionlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        selectionlinePaint.setColor(Color.WHITE);
        selectionlinePaint.setStyle(Paint.Style.STROKE);

        grayPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        grayPaint.setAntiAlias(true);
        grayPaint.setDither(true);
        grayPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        grayPaint.setColor(Color.parseColor("darkgray"));
        grayPaint.setStyle(Paint.Style.STROKE);

        gradientPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        gradientPaint2 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        gradientPaint3 = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    }


    @Override
    protected void onLayout(boolean changed, int _left, int _top, int _right, int _bottom) {
        super.onLayout(changed, _left, _top, _right, _bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(canvas);


    }

    /**
     * Runs in three passes: gradient bands for unselected enabled tabs, then the panel border into
     * selectedPath, then each enabled tab's outline appended to selectedPath or grayPath before
     * both are stroked once. The border leaves its left side open, and the selected tab's shape
     * fills it in.
     */
    protected void drawPath(Canvas canvas) {
        Path selectedPath = new Path();
        Path grayPath = new Path();
        Path grayPath2 = new Path();
        Path grayPath3 = new Path();

        Path button1Path = new Path();
        Path button2Path = new Path();
        Path button3Path = new Path();

        if (isButton1Enabled) {
            drawButtonGradient(canvas, grayPath, gradientPaint, isFirstTabSelected, tab1Left, tab1Right, tab1Top);
        }
        if (isButton2Enabled) {
            drawButtonGradient(canvas, grayPath2, gradientPaint2, isSecondTabSelected, tab2Left, tab2Right, tab2Top);
        }
        if (isButton3Enabled) {
            drawButtonGradient(canvas, grayPath3, gradientPaint3, isThirdTabSelected, tab3Left, tab3Right, tab3Top);
        }
        grayPath.reset();
        //on construit le path a afficher et dessiner
        selectedPath.moveTo(tabContentLeft + BEZIER_PADDING, tabContentTop);
        selectedPath.lineTo(tabContentRight - BEZIER_PADDING, tabContentTop);
        selectedPath.quadTo(tabContentRight, tabContentTop, tabContentRight, tabContentTop + BEZIER_PADDING);
        selectedPath.lineTo(tabContentRight, tabContentBottom - BEZIER_PADDING);
        selectedPath.quadTo(tabContentRight, tabContentBottom, tabContentRight - BEZIER_PADDING, tabContentBottom);
        selectedPath.lineTo(tabContentLeft + BEZIER_PADDING, tabContentBottom);

        if (isButton1Enabled) {
            drawButtonCorner(isFirstTabSelected, selectedPath, grayPath, tab1Left, tab1Top, tab1Bottom, tab1Right, tabContentLeft, tabContentTop, tabContentBottom);
        }
        if (isButton2Enabled) {
            drawButtonCorner(isSecondTabSelected, selectedPath, grayPath, tab2Left, tab2Top, tab2Bottom, tab2Right, tabContentLeft, tabContentTop, tabContentBottom);
        }
        if (isButton3Enabled) {
            drawButtonCorner(isThirdTabSelected, selectedPath, grayPath, tab3Left, tab3Top, tab3Bottom, tab3Right, tabContentLeft, tabContentTop, tabContentBottom);
        }

        canvas.drawPath(selectedPath, selectionlinePaint);
        canvas.drawPath(grayPath, grayPaint);
        grayPath.reset();
    }

    /**
     * Fills a band GRADIENT_HEIGHT tall across an unselected tab's top with rounded top corners,
     * shaded from translucent white at the top to black at the bottom. The path is reset
     * afterwards so the caller can reuse it; a selected tab gets no band.
     */
    private void drawButtonGradient(Canvas canvas, Path grayPath3, Paint _gradientPaint, Boolean isSelected, int _tab3Left, int _tab3Right, int _tab3Top) {
        if (!isSelected) {

            grayPath3.moveTo(BEZIER_PADDING + _tab3Left, _tab3Top);
            grayPath3.lineTo(_tab3Right - BEZIER_PADDING, _tab3Top);
            grayPath3.quadTo(_tab3Right, _tab3Top, _tab3Right, _tab3Top + BEZIER_PADDING);

            grayPath3.lineTo(_tab3Right, _tab3Top + GRADIENT_HEIGHT);
            grayPath3.lineTo(_tab3Left, _tab3Top + GRADIENT_HEIGHT);
            grayPath3.lineTo(_tab3Left, _tab3Top + BEZIER_PADDING);
            grayPath3.quadTo(_tab3Left, _tab3Top, _tab3Left + BEZIER_PADDING, _tab3Top);

            _gradientPaint.setShader(new LinearGradient(_tab3Left, _tab3Top, _tab3Left, _tab3Top + GRADIENT_HEIGHT, Color.parseColor("#88FFFFFF"), Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawPath(grayPath3, _gradientPaint);
        }
        grayPath3.close();
        grayPath3.reset();
    }

    private void drawButtonGradient(Boolean _isSelected, Path _path, int _tabLeft, int _tabTop, int _tabBottom, int _tabRight, int left, int top, int bottom) {

    }

    /**
     * A selected tab goes into the white panel path and an unselected one into the gray path,
     * which is what joins the selected tab to the panel border.
     */
    private void drawButtonCorner(Boolean _isSelected, Path _selectpath, Path _grayPath, int _tabLeft, int _tabTop, int _tabBottom, int _tabRight,
                                  int _tabContentLeft, int _tabContentTop, int _tabContentBottom) {
        Path _path;
        if (!_isSelected) {
            _path = _grayPath;
        } else {
            _path = _selectpath;
        }

        drawButtonShape(_isSelected, _path, _tabLeft, _tabTop, _tabBottom, _tabRight, _tabContentLeft, _tabContentTop, _tabContentBottom);

    }

    /**
     * Unselected: a closed rounded rectangle. Selected: the top and bottom edges are carried to
     * the panel's left edge and the tab's right side is omitted, so the tab opens into the panel.
     * Both cases end with the shared bottom-left corner, left side and top-left corner.
     */
    private void drawButtonShape(Boolean _isSelected, Path _path, int _tabLeft, int _tabTop, int _tabBottom, int _tabRight,
                                 int _tabContentLeft, int _tabContentTop, int _tabContentBottom) {
        _path.moveTo(_tabLeft + BEZIER_PADDING, _tabTop);
        if (_isSelected) {

            //on construit ici le bout du coin haut gauche du bouton
            _path.lineTo(_tabContentLeft - BEZIER_PADDING, _tabTop);
            _path.quadTo(_tabContentLeft, _tabTop, _tabContentLeft, _tabTop != tabContentTop ? _tabTop - BEZIER_PADDING : _tabTop);
            // With BEZIER_PADDING 15 and panel top 0, a tab at top 0 gives -15 < 0, so its top
            // edge runs straight onto the panel's top border at tabContentLeft + 15, where
            // selectedPath starts; a tab at top 100 instead climbs the panel's left side to 15 and
            // rounds into that same point.
            if (_tabTop - BEZIER_PADDING < tabContentTop) {
                _path.lineTo(_tabContentLeft + BEZIER_PADDING, _tabContentTop);
            } else {
                _path.lineTo(_tabContentLeft, _tabContentTop + BEZIER_PADDING);
                _path.quadTo(_tabContentLeft, _tabContentTop, _tabContentLeft + BEZIER_PADDING, _tabContentTop);
            }
            _path.moveTo(_tabContentLeft - BEZIER_PADDING, _tabBottom);
            //on construit ici le bout du coin bas gauche du bouton
            if (_tabBottom + BEZIER_PADDING > tabContentBottom) {
                _path.lineTo(_tabContentLeft + BEZIER_PADDING, tabContentBottom);
            } else {
                _path.quadTo(_tabContentLeft, _tabBottom, _tabContentLeft, _tabBottom + BEZIER_PADDING);
                _path.lineTo(_tabContentLeft, _tabContentBottom - BEZIER_PADDING);
                _path.quadTo(_tabContentLeft, tabContentBottom, tabContentLeft + BEZIER_PADDING, _tabContentBottom);

            }
            // Returns to the bottom edge's start so the shared steps below draw from there to the
            // tab's left side.
            _path.moveTo(_tabContentLeft - BEZIER_PADDING, _tabBottom);

        } else {
            //on construit ici le bout du coin haut droit du bouton quand il n est pas selectionne
            _path.lineTo(_tabRight - BEZIER_PADDING, _tabTop);
            _path.quadTo(_tabRight, _tabTop, _tabRight, _tabTop + BEZIER_PADDING);
            _path.lineTo(_tabRight, _tabBottom - BEZIER_PADDING);
            _path.quadTo(_tabRight, _tabBottom, _tabRight - BEZIER_PADDING, _tabBottom);

        }

        //on construit ici le bout du coin bas gauche du bouton
        _path.lineTo(_tabLeft + BEZIER_PADDING, _tabBottom);
        _path.quadTo(_tabLeft, _tabBottom, _tabLeft, _tabBottom - BEZIER_PADDING);

        //on construit ici le bout du coin haut gauche du bouton

        _path.lineTo(_tabLeft, _tabTop + BEZIER_PADDING);
        _path.quadTo(_tabLeft, _tabTop, _tabLeft + BEZIER_PADDING, _tabTop);
    }

    /**
     * Takes top, left, width, height. Right, top and bottom add the view's padding on that side
     * while left does not: top 10, left 20, width 200, height 300 with 8px padding everywhere
     * gives left 20, right 228, top 18, bottom 318.
     */
    public void setTabContentSize(int _top, int _left, int _width, int _height) {
        tabContentLeft = _left;
        tabContentRight = _left + _width + getPaddingRight();
        tabContentTop = getPaddingTop() + _top;
        tabContentBottom = _top + _height + getPaddingBottom();
    }

    /**
     * Left and top add the view's padding and bottom adds bottom padding, but right does not.
     */
    public void setFirstTabContentSize(int _top, int _left, int _width, int _height) {
        tab1Left = getPaddingLeft() + _left;
        tab1Right = _left + _width;
        tab1Top = getPaddingTop() + _top;
        tab1Bottom = _top + _height + getPaddingBottom();
    }

    public void setSecondTabContentSize(int _top, int _left, int _width, int _height) {
        tab2Left = getPaddingLeft() + _left;
        tab2Right = _left + _width;
        tab2Top = getPaddingTop() + _top;
        tab2Bottom = _top + _height + getPaddingBottom();
    }

    /**
     * Right also adds right padding here. Only this setter calls invalidate(), so setting the
     * panel and the other tabs first puts all of them into the next draw.
     */
    public void setThirdTabContentSize(int _top, int _left, int _width, int _height) {
        tab3Left = getPaddingLeft() + _left;
        tab3Right = _left + _width + getPaddingRight();
        tab3Top = getPaddingTop() + _top;
        tab3Bottom = _top + _height + getPaddingBottom();
        invalidate();
    }

    /**
     * The select and enable setters request no redraw; the new state shows on the next draw.
     */
    public void selectFirstTab() {
        isFirstTabSelected = true;
        isSecondTabSelected = false;
        isThirdTabSelected = false;
    }

    public void selectSecondTab() {
        isFirstTabSelected = false;
        isSecondTabSelected = true;
        isThirdTabSelected = false;
    }

    public void selectThirdTab() {
        isFirstTabSelected = false;
        isSecondTabSelected = false;
        isThirdTabSelected = true;
    }

    public void setButton1Enabled(boolean isButton1Enabled) {
        this.isButton1Enabled = isButton1Enabled;

    }

    public void setButton2Enabled(boolean isButton2Enabled) {
        this.isButton2Enabled = isButton2Enabled;

    }

    public void setButton3Enabled(boolean isButton3Enabled) {
        this.isButton3Enabled = isButton3Enabled;

    }
}
