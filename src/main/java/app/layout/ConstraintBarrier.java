/*
 * Places a barrier at the outermost edge of a set of widgets on one side, where barrierType 0, 1,
 * 2 and 3 mean left, right, top and bottom. On the direct path, measureBarrier collects the
 * resolution nodes of the referenced widgets' matching anchors and registers the barrier position
 * as their dependent. Once every node is resolved, resolveBarrier picks the smallest offset for
 * left or top, or the largest for right or bottom. On the solver path, addToSolver instead creates
 * variables and adds one barrier constraint per counted widget, plus inequalities on the barrier's
 * own edges. referencedWidgets is filled by measureBarrier, read by resolveBarrier and cleared by
 * reset.
 */
package app.layout;

import java.util.ArrayList;

import app.solver.LinearSolver;
import app.solver.LinearVariable;

/**
 * Barrier placed on one side of a set of referenced widgets.
 */
public class ConstraintBarrier extends WidgetHelper {
   // 0 = left, 1 = right, 2 = top, 3 = bottom
   private int barrierType = 0;
   /**
    * Holds the anchor resolution nodes gathered by measureBarrier, not the widgets themselves.
    */
   private ArrayList referencedWidgets = new ArrayList(4);
   /**
    * When false, each of the three loops over widgets skips any widget whose supportsSolver
    * returns false.
    */
   private boolean allowsGoneWidgets = true;

   /**
    * Sets whether all referenced widgets count for the barrier, or only those
    * whose {@link #supportsSolver()} returns true.
    *
    * @param allowed true by default
    */
   public void setAllowsGoneWidgets(boolean allowed) {
      allowsGoneWidgets = allowed;
   }

   public void setBarrierType(int type) {
      barrierType = type;
   }

   @Override
   public void reset() {
      super.reset();
      referencedWidgets.clear();
   }

   @Override
   public void resolveBarrier() {
      AnchorResolution value = null;
      // Starts high for the sides that seek a minimum and at 0 for those that seek a maximum. With
      // left offsets 40, 12 and 25, the loop ends with 12 and that node's target.
      float targetValue = Float.MAX_VALUE;
      AnchorResolution referenceGuide;
      switch (barrierType) {
         case 0:
            referenceGuide = left.getResolution();
            break;
         case 1:
            referenceGuide = right.getResolution();
            targetValue = 0.0f;
            break;
         case 2:
            referenceGuide = top.getResolution();
            break;
         case 3:
            referenceGuide = bottom.getResolution();
            targetValue = 0.0f;
            break;
         default: return;
      }

      final int count = referencedWidgets.size();
      for (int i=0; i<count; i++) {
         AnchorResolution solverVariable = (AnchorResolution) referencedWidgets.get(i);
         // every referenced anchor has to be resolved first
         if (solverVariable.state != 1) {
            return;
         }
         switch (barrierType) {
            case 0:
            case 2:
               if (solverVariable.offset < targetValue) {
                  value = solverVariable.target;
                  targetValue = solverVariable.offset;
               }
               break;
            case 1:
            case 3:
               // For right offsets 30 and 80 the result is 80. If no offset exceeds 0, value stays
               // null and the offset stays 0.
               if (solverVariable.offset > targetValue) {
                  value = solverVariable.target;
                  targetValue = solverVariable.offset;
               }
               break;
            default: break;
         }
      }

      // The barrier's own side takes the chosen target and offset, and the opposite side is
      // resolved to the same values, giving the barrier no width.
      LinearSolver.noteBarrierResolved();
      referenceGuide.target = value;
      referenceGuide.offset = targetValue;
      referenceGuide.markResolved();
      switch (barrierType) {
         case 0:
            right.getResolution().resolve(value, targetValue);
            break;
         case 1:
            left.getResolution().resolve(value, targetValue);
            break;
         case 2:
            bottom.getResolution().resolve(value, targetValue);
            break;
         case 3:
            top.getResolution().resolve(value, targetValue);
            break;
         default: break;
      }
   }

   @Override
   public void addToSolver(LinearSolver container) {
      // Fills anchors in the same index order as barrierType, so anchors[barrierType] is the
      // barrier's own side below.
      anchors[0] = left;
      anchors[2] = top;
      anchors[1] = right;
      anchors[3] = bottom;

      for (int i=0; i<anchors.length; i++) {
         Anchor anchor = anchors[i];
         anchor.variable = container.createVariable(anchor);
      }

      // Variables are already created for all four anchors even when the type is out of range.
      if (barrierType < 0 || barrierType >= 4) return;
      Anchor barrierAnchor = anchors[barrierType];
      boolean barrierTargetFound = false;
      // Looks for a counted widget whose size on the barrier's axis is MATCH_CONSTRAINT; the
      // result is passed to every barrier constraint.
      for (int widgetsMatchParent = 0; widgetsMatchParent < widgetCount; widgetsMatchParent++) {
         LayoutWidget widget = widgets[widgetsMatchParent];
         if (!allowsGoneWidgets && !widget.supportsSolver()) continue;
         if ((barrierType == 0 || barrierType == 1)
                 && widget.getHorizontalBehaviour() == LayoutWidget.SizeBehaviour.MATCH_CONSTRAINT) {
            barrierTargetFound = true;
            break;
         } else if ((barrierType == 2 || barrierType == 3)
                 && widget.getVerticalBehaviour() == LayoutWidget.SizeBehaviour.MATCH_CONSTRAINT) {
            barrierTargetFound = true;
            break;
         }
      }
      // A parent that wraps its content on the barrier's axis always clears the flag, whatever the
      // widgets are.
      if (barrierType == 0 || barrierType == 1) {
        if (getParent().getHorizontalBehaviour() == LayoutWidget.SizeBehaviour.WRAP_CONTENT)
          barrierTargetFound = false;
      } else {
        if (getParent().getVerticalBehaviour() == LayoutWidget.SizeBehaviour.WRAP_CONTENT)
          barrierTargetFound = false;
      }
      for (int i=0; i<widgetCount; i++) {
        LayoutWidget widget = widgets[i];
        if (!allowsGoneWidgets && !widget.supportsSolver()) continue;
        LinearVariable target = container.createVariable(widget.anchors[barrierType]);
        widget.anchors[barrierType].variable = target;
        // Left and top barriers get a lower barrier constraint and right and bottom ones a greater
        // constraint against each widget's anchor on the same side.
        if (barrierType == 0 || barrierType == 2) {
          container.addLowerBarrier(barrierAnchor.variable, target, barrierTargetFound);
        } else {
          container.addGreaterBarrier(barrierAnchor.variable, target, barrierTargetFound);
        }
      }
      if (barrierType == 0) {
        // Links the opposite edge to the barrier's edge. Only without a match-constraint target is
        // the barrier's edge also tied to the parent's far edge on that axis.
        container.addInequality(right.variable, left.variable, 0, 6);
        if (!barrierTargetFound)
          container.addInequality(left.variable, parent.right.variable, 0, 5);
      } else if (barrierType == 1) {
        container.addInequality(left.variable, right.variable,  0, 6);
        if (!barrierTargetFound)
          container.addInequality(left.variable, parent.left.variable, 0, 5);
      } else if (barrierType == 2) {
        container.addInequality(bottom.variable, top.variable, 0, 6);
        if (!barrierTargetFound)
          container.addInequality(top.variable, parent.bottom.variable, 0, 5);
      } else if (barrierType == 3) {
        container.addInequality(top.variable, bottom.variable, 0, 6);
        if (!barrierTargetFound)
          container.addInequality(top.variable, parent.top.variable, 0, 5);
      }
   }

   /**
    * A barrier always counts when another barrier references it.
    *
    * @return true
    */
   @Override
   public boolean supportsSolver() {
      return true;
   }

   /**
    * Links the barrier position to the matching anchors of the referenced widgets.
    */
   @Override
   public void measureBarrier(int measure) {
      // Works only under a LayoutRoot parent whose optimization 2 is enabled; otherwise the
      // barrier is left for the solver path.
      if (parent == null) {
         return;
      }
      if (!((LayoutRoot) parent).isOptimizationEnabled(2)) {
         return;
      }

      Anchor anchor;
      switch (barrierType) {
         case 0:
            anchor = left;
            break;
         case 1:
            anchor = right;
            break;
         case 2:
            anchor = top;
            break;
         case 3:
            anchor = bottom;
            break;
         default: return;
      }

      AnchorResolution barrierPosition = anchor.getResolution();
      barrierPosition.setType(5);
      // The anchors across the barrier's axis are resolved straight away to a null target at
      // offset 0.
      if (barrierType == 0 || barrierType == 1) {
         top.getResolution().resolve(null, 0);
         bottom.getResolution().resolve(null, 0);
      } else {
         left.getResolution().resolve(null, 0);
         right.getResolution().resolve(null, 0);
      }

      // Cleared first so repeated measuring does not add the same nodes twice.
      referencedWidgets.clear();
      for (int i=0; i<widgetCount; i++) {
         LayoutWidget widget = widgets[i];
         if (!allowsGoneWidgets && !widget.supportsSolver()) continue;
         Anchor widgetAnchor;
         ResolveNode referenceGuide;
         switch (barrierType) {
            case 0:
               widgetAnchor = widget.left;
               referenceGuide = widgetAnchor.getResolution();
               break;
            case 1:
               widgetAnchor = widget.right;
               referenceGuide = widgetAnchor.getResolution();
               break;
            case 2:
               widgetAnchor = widget.top;
               referenceGuide = widgetAnchor.getResolution();
               break;
            case 3:
               widgetAnchor = widget.bottom;
               referenceGuide = widgetAnchor.getResolution();
               break;
            default: referenceGuide = null; break;
         }

         if (referenceGuide == null) {
            continue;
         }
         referencedWidgets.add(referenceGuide);
         // Makes the barrier position depend on each widget anchor, so it is tied to every node
         // that resolveBarrier later checks.
         referenceGuide.addDependent(barrierPosition);
      }
   }
}
