/*
 * Combines existing constraints into compound ones: and, or and not each wrap their input in a
 * CombinedConstraint that stores an operator code. Its isSatisfied switches on that code, while
 * its other methods walk the wrapped array, skipping null entries. Nested composites work because
 * CombinedConstraint is itself an LODNetworkConstraint.
 */
package oracle.spatial.network.lod;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Responsible for creating new compound constraint
 * from the existing ones. Currently, only AND, OR, and
 * NOT of constraints are supported.
 * 
 */
public class ConstraintOperator {

	// constraint relation
	private static final int AND = 1;
	/**
	 * These codes choose the branch in isSatisfied; any other value reaches the default case and
	 * is satisfied.
	 */
	private static final int OR = 2;
	private static final int NOT = 3;

	

	/**
	 * Get conjunction of the constraints
	 * @param constraints
	 * @return the combined constraint
	 */
	public static LODNetworkConstraint and(LODNetworkConstraint[] constraints)
	{
		return new CombinedConstraint(constraints, AND);
	}
	
	/**
	 * Get disjunction of the constraints
	 * @param constraints
	 * @return the combined constraint
	 */
	public static LODNetworkConstraint or(LODNetworkConstraint[] constraints)
	{
		return new CombinedConstraint(constraints, OR);
	}
	
	/**
	 * Get the negation of the input constraint
	 * @param constraint
	 * @return the negated constraint
	 */
	public static LODNetworkConstraint not(LODNetworkConstraint constraint)
	{
		LODNetworkConstraint[] constraints = new LODNetworkConstraint[1];
		constraints[0] = constraint;
		
		// The negated constraint is wrapped in a one-element array because isSatisfied for NOT
		// reads only index 0.
		return new CombinedConstraint(constraints, NOT);
	}

	/**
	 *  And / Or / Not the input LODNetworkConstraint array
	 */
	private static class CombinedConstraint implements LODNetworkConstraint {

		private int operator;

		private LODNetworkConstraint[] constraints;

		CombinedConstraint(LODNetworkConstraint[] constraints, int operator) {
			this.operator = operator;
			// The caller's array is kept by reference, so later changes to its entries change this
			// constraint's result.
			this.constraints = constraints;
		}

		public boolean isSatisfied(LODAnalysisInfo aInfo) {

			switch (operator) {
			case AND:
				// A null array, or one holding only null entries, makes AND true. Null entries are
				// skipped.
				if (constraints == null) {
					return true;
				}

				for (int i = 0; i < constraints.length; i++) {
					if (constraints[i] == null) {
						continue;
					}

					// Stops at the first unsatisfied constraint, so the ones after it are not
					// evaluated.
					if (constraints[i].isSatisfied(aInfo) == false) {
						return false;
					}
				}

				return true;
			case OR:
				// A null array makes OR true, but an empty array reaches the final return and
				// gives false.
				if (constraints == null) {
					return true;
				}

				for (int i = 0; i < constraints.length; i++) {
					// a null constraint is always satisfied
					if (constraints[i] == null) {
						return true;
					}

					if (constraints[i].isSatisfied(aInfo)) {
						return true;
					}
				}

				return false;
			case NOT:
				// A null array or a null single entry makes NOT false, not true.
				if (constraints == null) {
					return false;
				}

				if (constraints[0] != null) {
					return !constraints[0].isSatisfied(aInfo);
				} else {
					return false;
				}
			default:
				return true;
			}
		}

		public int getNumberOfUserObjects() {
			if (constraints == null) {
				return 0;
			}

			int numObjects = 0;
			for (int i = 0; i < constraints.length; i++) {
				if (constraints[i] == null) {
					continue;
				}
				// Takes the largest child count rather than the sum: children reporting 2 and 3
				// give 3.
				numObjects = Math.max(numObjects, constraints[i]
						.getNumberOfUserObjects());
			}

			return numObjects;
		}

		public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo aInfo) {
			if (constraints == null) {
				return false;
			}

			for (int i = 0; i < constraints.length; i++) {
				if (constraints[i] == null) {
					continue;
				}
				// One child reporting partial expansion is enough for the whole combination to
				// report it.
				if (constraints[i].isCurrentNodePartiallyExpanded(aInfo)) {
					return true;
				}
			}

			return false;
		}

        public boolean isNextNodePartiallyExpanded(LODAnalysisInfo aInfo) {
            if (constraints == null) {
                return false;
            }

            for (int i = 0; i < constraints.length; i++) {
                if (constraints[i] == null) {
                    continue;
                }

                if (constraints[i].isNextNodePartiallyExpanded(aInfo)) {
                    return true;
                }
            }

            return false;
        }

        public int[] getUserDataCategories() {
			if (constraints == null) {
				return null;
			}

			// The set removes duplicates: children with categories {1,2} and {2,5} yield three
			// entries, in the set's iteration order.
			HashSet set = new HashSet();
			for (int i = 0; i < constraints.length; i++) {
				LODNetworkConstraint constraint = constraints[i];
				if (constraint == null) {
					continue;
				}

				int[] userDataCategories = constraint.getUserDataCategories();
				if (userDataCategories == null) {
					continue;
				}

				for (int j = 0; j < userDataCategories.length; j++) {
					set.add(userDataCategories[j]);
				}
			}

			// Returns null instead of an empty array when no child declares any category.
			if(set.size()==0) return null;
			
			int[] userDataCategories = new int[set.size()];
			int i=0;
			
			for(Iterator it=set.iterator(); it.hasNext(); ) {
				userDataCategories[i++] = (Integer)it.next();
			}
			
			return userDataCategories;
		}

		/**
		 * Reset all the constraints combined in this constraint.
		 */
		public void reset() {
			if (constraints == null) {
				return;
			}
			for (int i = 0; i < constraints.length; i++) {
				if (constraints[i]!=null) {
					// Reset reaches each non-null child, and nested combinations pass it down in
					// turn.
					constraints[i].reset();
				}
			}
		}
	}
}
