/*
 * JavaFX button whose shape is an arrow segment: straight top and bottom edges, a pointed right
 * edge, and a notched left edge, or a rounded left edge when the "first" style class is present.
 * The path is rebuilt whenever the style class list changes. The right edge's x positions are
 * bound to the width so the tip follows resizes.
 */
package app.ui.treeview;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

import t3.utils.swt.DisplayUtils;

class ShapedButton extends Button {
	private static final String FIRST_STYLE = "first";

	private final ObjectProperty firstProperty = new SimpleObjectProperty(this, FIRST_STYLE);
	private final double arrowWidth = DisplayUtils.scaleX(5);
	/**
	 * The path's height is this fixed scaled value, not bound to the button's height.
	 */
	private final double arrowHeight = DisplayUtils.scaleY(20);

	public ShapedButton(String text) {
		this(text, null);
		// Only this constructor disables mnemonic parsing, so underscores in the text are shown
		// literally.
		setMnemonicParsing(false);
	}

	public ShapedButton(String text, Node graphic) {
		super(text, graphic);

		firstProperty.set(false);

		// Any add or remove of a style class triggers a rebuild, which keeps the left edge in step
		// with "first".
		getStyleClass().addListener((InvalidationListener) o -> updateShape());
		updateShape();
	}

	private void updateShape() {
		Path path = buildPath();
		setShape(path);
	}

	public double getArrowWidth() {
		return arrowWidth;
	}

	/**
	 * At scale 1 and width 100, the path runs (0,0) to (95,0) to tip (100,10) to (95,20) to
	 * (0,20). It then goes either in to the notch at (5,10) or along an arc back to (0,0), and
	 * closes.
	 */
	private Path buildPath() {
		Path path = new Path();

		MoveTo p1 = new MoveTo(0, 0);
		path.getElements().add(p1);

		HLineTo p2 = new HLineTo();
		// Bound rather than set, so the tip stays at the right edge when the width changes.
		p2.xProperty().bind(widthProperty().subtract(arrowWidth));
		path.getElements().add(p2);

		LineTo p3 = new LineTo();
		p3.xProperty().bind(p2.xProperty().add(arrowWidth));
		p3.setY(arrowHeight / 2);
		path.getElements().add(p3);

		LineTo p4 = new LineTo();
		p4.xProperty().bind(p2.xProperty());
		p4.setY(arrowHeight);
		path.getElements().add(p4);

		HLineTo p5 = new HLineTo(0);
		path.getElements().add(p5);

		if (!getStyleClass().contains(FIRST_STYLE)) {
			LineTo p6 = new LineTo(arrowWidth, arrowHeight / 2);
			path.getElements().add(p6);
		}
		else {
			// Arc from the bottom-left corner back up to (0,0) with 15-unit radii; the sweep flag
			// picks the arc direction.
			ArcTo arc = new ArcTo();
			arc.setSweepFlag(true);
			arc.setX(0);
			arc.setY(0);
			arc.setRadiusX(DisplayUtils.scaleX(15));
			arc.setRadiusY(DisplayUtils.scaleY(15));
			path.getElements().add(arc);
		}

		ClosePath p7 = new ClosePath();
		path.getElements().add(p7);

		path.setFill(Color.BLACK);

		return path;
	}
}
