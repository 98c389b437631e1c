/*
 * Draws the same tab-and-panel outline as CustomBackgroundView, but with the tabs above the panel.
 * The panel border leaves its top edge open, and the selected tab's bottom opens into it, flaring
 * out along the panel's top border. It inherits the fields, paints, constructors and onDraw flow
 * and overrides drawPath. It keeps its own private helper copies, since the parent's are private
 * and not reachable from here. The size, select and enable overrides compute and store exactly
 * what the parent's do.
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

public class PortraitCustomBackgroundView extends CustomBackgroundView {
    public PortraitCustomBackgroundView(Context context) {
        super(context);
    }

    public PortraitCustomBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortraitCustomBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent's onDraw calls drawPath, which resolves to the override below.
        super.onDraw(canvas);

    }

    /**
     * Same three passes as the parent; only the panel border and the tab shapes differ.
     */
    @Override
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
        selectedPath.moveTo(tabContentRight, tabContentTop + BEZIER_PADDING);
        selectedPath.lineTo(tabContentRight, tabContentBottom - BEZIER_PADDING);
        selectedPath.quadTo(tabContentRight, tabContentBottom, tabContentRight - BEZIER_PADDING, tabContentBottom);
        selectedPath.lineTo(tabContentLeft + BEZIER_PADDING, tabContentBottom);
        selectedPath.quadTo(tabContentLeft, tabContentBottom, tabContentLeft, tabContentBottom - BEZIER_PADDING);
        selectedPath.lineTo(tabContentLeft, tabContentTop + BEZIER_PADDING);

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
     * Identical to the parent's band drawing, redeclared here because the parent's method is
     * private.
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
     * Every tab starts at (tabRight, tabBottom - BEZIER_PADDING) and draws its right side, rounded
     * top corners and left side down to tabBottom - BEZIER_PADDING. An unselected tab is then
     * closed along the bottom with rounded corners; a selected one instead joins both sides to the
     * panel's top border, leaving its own bottom open.
     */
    private void drawButtonShape(Boolean _isSelected, Path _path, int _tabLeft, int _tabTop, int _tabBottom, int _tabRight,
                                 int _tabContentLeft, int _tabContentTop, int _tabContentBottom) {
        //on construit ici le bout du coin haut droit du bouton

        _path.moveTo(_tabRight, _tabBottom - BEZIER_PADDING);
        _path.lineTo(_tabRight, _tabTop + BEZIER_PADDING);
        _path.quadTo(_tabRight, _tabTop, _tabRight - BEZIER_PADDING, _tabTop);
        _path.lineTo(_tabLeft + BEZIER_PADDING, _tabTop);
        _path.quadTo(_tabLeft, _tabTop, _tabLeft, _tabTop + BEZIER_PADDING);
        _path.lineTo(_tabLeft, _tabBottom - BEZIER_PADDING);
        //on construit ici le bas du bouton en fonction de s'il est selectionne ou pas

        if (_isSelected) {
            //on relie ici le bouton au haut du contenu

            if (_tabLeft == tabContentLeft) {

                // A tab flush with the panel's left edge continues straight down that edge,
                // meeting the border at tabContentTop + BEZIER_PADDING.
                _path.lineTo(tabContentLeft, tabContentTop + BEZIER_PADDING);
            } else {
                // Otherwise the left side curves outward onto the panel's top border and runs
                // along it to the top-left corner. For example, tabLeft 100, tab bottom and panel
                // top 60, BEZIER_PADDING 15 and panel left 0 give a curve to (85, 60), a line to
                // (15, 60) and a corner down to (0, 75).
                _path.lineTo(_tabLeft, _tabBottom);
                _path.quadTo(_tabLeft, tabContentTop, _tabLeft - BEZIER_PADDING, _tabContentTop);
                _path.lineTo(_tabContentLeft + BEZIER_PADDING, _tabContentTop);
                _path.quadTo(tabContentLeft, tabContentTop, tabContentLeft, tabContentTop + BEZIER_PADDING);
            }
            // Jumps back to the right side's lower end to draw the mirror-image join on the right.
            _path.moveTo(_tabRight, _tabBottom - BEZIER_PADDING);

            // The right side mirrors the left. It runs straight down a flush panel edge; otherwise
            // it curves to tabRight + BEZIER_PADDING on the panel top, runs along it and rounds
            // the top-right corner to tabContentTop + BEZIER_PADDING, where the border path
            // starts.
            if (_tabRight == tabContentRight) {
                _path.lineTo(tabContentRight, tabContentTop + BEZIER_PADDING);

            } else {
                _path.lineTo(_tabRight, _tabBottom);
                _path.quadTo(_tabRight, tabContentTop, BEZIER_PADDING + _tabRight, tabContentTop);
                _path.lineTo(tabContentRight - BEZIER_PADDING, tabContentTop);
                _path.quadTo(tabContentRight, tabContentTop, tabContentRight, tabContentTop + BEZIER_PADDING);
            }
        } else {
            //on construit ici le bas du bouton s'il n'est pas selectionne
            _path.quadTo(_tabLeft, _tabBottom, _tabLeft + BEZIER_PADDING, _tabBottom);
            // With the curve before it, closes an unselected tab along its bottom and back to the
            // starting point.
            _path.lineTo(_tabRight - BEZIER_PADDING, _tabBottom);
            _path.quadTo(_tabRight, _tabBottom, _tabRight, _tabBottom - BEZIER_PADDING);

        }

    }

    /**
     * Same bounds arithmetic as the parent's setTabContentSize; no redraw is requested.
     */
    @Override
    public void setTabContentSize(int _top, int _left, int _width, int _height) {
        tabContentLeft = _left;
        tabContentRight = _left + _width + getPaddingRight();
        tabContentTop = getPaddingTop() + _top;
        tabContentBottom = _top + _height + getPaddingBottom();
    }

    @Override
    public void setFirstTabContentSize(int _top, int _left, int _width, int _height) {
        tab1Left = getPaddingLeft() + _left;
        tab1Right = _left + _width;
        tab1Top = getPaddingTop() + _top;
        tab1Bottom = _top + _height + getPaddingBottom();
    }

    @Override
    public void setSecondTabContentSize(int _top, int _left, int _width, int _height) {
        tab2Left = getPaddingLeft() + _left;
        tab2Right = _left + _width;
        tab2Top = getPaddingTop() + _top;
        tab2Bottom = _top + _height + getPaddingBottom();
    }

    /**
     * As in the parent, this is the only size setter that calls invalidate(), so it belongs last
     * in the sequence.
     */
    @Override
    public void setThirdTabContentSize(int _top, int _left, int _width, int _height) {
        tab3Left = getPaddingLeft() + _left;
        tab3Right = _left + _width + getPaddingRight();
        tab3Top = getPaddingTop() + _top;
        tab3Bottom = _top + _height + getPaddingBottom();
        invalidate();
    }

    /**
     * The select and enable overrides only store state; the view shows it on its next draw.
     */
    @Override
    public void selectFirstTab() {
        isFirstTabSelected = true;
        isSecondTabSelected = false;
        isThirdTabSelected = false;
    }

    @Override
    public void selectSecondTab() {
        isFirstTabSelected = false;
        isSecondTabSelected = true;
        isThirdTabSelected = false;
    }

    @Override
    public void selectThirdTab() {
        isFirstTabSelected = false;
        isSecondTabSelected = false;
        isThirdTabSelected = true;
    }

    @Override
    public void setButton1Enabled(boolean isButton1Enabled) {
        this.isButton1Enabled = isButton1Enabled;

    }

    @Override
    public void setButton2Enabled(boolean isButton2Enabled) {
        this.isButton2Enabled = isButton2Enabled;

    }

    @Override
    public void setButton3Enabled(boolean isButton3Enabled) {
        this.isButton3Enabled = isButton3Enabled;

    }
}
