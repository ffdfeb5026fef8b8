/*
 * Holds one linear equation for a simplex-style solver, key = constant + sum of coefficient times
 * variable, with the terms in a Storage and the constant as a float. The set builders fill a fresh
 * row with one constraint shape. updateFromSystem then substitutes terms that are defined
 * elsewhere, tryPivot chooses a variable and makes it the key, and findMinSlack picks the most
 * negative slack or error term. pendingVariables is scratch space for updateFromSystem. finished
 * marks a row settled either by setConstant or by pivoting until no terms remain.
 */
package unnamed;

import androidx.constraintlayout.solver.SolverVariable;

import java.util.ArrayList;

public class LinearRow implements LinearSystem.RowOps {
    public boolean changed;
    /**
     * The variable this row defines; null for a plain expression, and describe prints it as 0.
     */
    public SolverVariable key = null;
    public float constant = 0;
    /**
     * Scratch list for updateFromSystem; it is cleared after each substitution round, so it is
     * empty between calls.
     */
    public ArrayList<SolverVariable> pendingVariables = new ArrayList<>();
    /**
     * Set by setConstant, and by tryPivot once no terms remain. Only reset clears it; clear does
     * not.
     */
    public boolean finished = false;

    /**
     * Map from variable to float coefficient, read by index from 0 to size() minus 1. The
     * removeFromRow flag on add, addFromRow and remove is passed straight through from this row's
     * callers.
     */
    public interface Storage {
        void add(SolverVariable variable, float value, boolean removeFromRow);

        float addFromRow(LinearRow r, boolean removeFromRow);

        void normalize();

        void scale(float value);

        float get(SolverVariable v);

        float remove(SolverVariable variable, boolean removeFromRow);

        void put(SolverVariable variable, float value);

        int size();

        SolverVariable getVariable(int index);

        float getValue(int index);

        void clear();

        boolean contains(SolverVariable variable);
    }

    /**
     * Created only by the SystemCache constructor. The no-argument constructor leaves it null, so
     * such a row needs variables assigned before any other method is used.
     */
    public Storage variables;

    /**
     * Builds a readable equation. For example, key x, constant 5 and terms {a: 1, b: -2} give "x =
     * 5.0 + a - 2.0 b". Null and zero terms are skipped, a coefficient of 1 omits the number, a
     * leading negative term gets "- ", and a row with no constant and no terms ends in "0.0".
     */
    public String describe() {
        String s = "";
        if (key == null) {
            s += "0";
        } else {
            s += key;
        }
        s += " = ";
        boolean addedVariable = false;
        if (constant != 0) {
            s += constant;
            addedVariable = true;
        }

        int count = variables.size();
        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            if (v == null) {
                continue;
            }
            float amount = variables.getValue(i);
            if (amount == 0) {
                continue;
            }
            String name = v.toString();
            if (!addedVariable) {
                if (amount < 0) {
                    s += "- ";
                    amount *= -1;
                }
            } else {
                if (amount > 0) {
                    s += " + ";
                } else {
                    s += " - ";
                    amount *= -1;
                }
            }

            if (amount == 1) {
                s += name;
            } else {
                s += amount + " " + name;
            }
            addedVariable = true;
        }
        if (!addedVariable) {
            s += "0.0";
        }

        return s;
    }

    /**
     * Only variables with g set are substituted. Their coefficient times f moves into the constant
     * and the term is dropped; for example, coefficient 3 with f 4 adds 12. With removeFromRow,
     * v.c(this) is called afterwards.
     */
    public void updateFromVariable(LinearSystem system, SolverVariable v,
            boolean removeFromRow) {
        if (!v.g) {
            return;
        }

        float value = variables.get(v);
        constant += (value * v.f);
        variables.remove(v, removeFromRow);
        if (removeFromRow) {
            v.c(this);
        }
    }

    /**
     * Replaces row.key in this row with row's expression. addFromRow merges the terms, and the
     * value it returns times row.constant is added to this constant; a returned 2 with row
     * constant 10 adds 20.
     */
    public void updateFromRow(LinearRow row, boolean removeFromRow) {
        float value = variables.addFromRow(row, removeFromRow);
        constant += (value * row.constant);
        if (removeFromRow) {
            row.key.c(this);
        }
    }

    public void updateFromSystem(LinearSystem system) {
        // With no rows in system.f there is nothing to substitute from, so the method returns at
        // once.
        if (system.f.length == 0)  {
            return;
        }
        boolean done = false;
        // keep substituting until no variable of this row is defined elsewhere
        while (!done) {
            int count = variables.size();
            for (int i = 0; i < count; i++) {
                SolverVariable variable = variables.getVariable(i);
                // A term is pending if g is set (replaced by value) or d is not -1 (replaced by
                // the row system.f[d]). A substituted row can bring in further such terms, so the
                // outer loop runs until a pass finds none.
                if (variable.d != -1 || variable.g) {
                    pendingVariables.add(variable);
                }
            }

            if (pendingVariables.size() > 0) {
                for (SolverVariable variable : pendingVariables) {
                    if (variable.g) {
                        updateFromVariable(system, variable, true);
                    } else {
                        LinearRow row = system.f[variable.d];
                        updateFromRow(row, true);
                    }
                }
                pendingVariables.clear();
            } else {
                done = true;
            }
        }
    }

    @Override
    public void addErrorVariable(SolverVariable variable) {
        // the error weight grows with the variable's strength
        float weight = 1;
        // e values 1 to 5 give weights 1, 10^3, 10^6, 10^9 and 10^12, so each level outweighs the
        // one below it a thousandfold; any other value keeps weight 1.
        switch (variable.e) {
            case 1: {
                weight = 1;
            } break;
            case 2: {
                weight = 1000;
            } break;
            case 3: {
                weight = 1000000;
            } break;
            case 4: {
                weight = 1000000000;
            } break;
            case 5: {
                weight = 1000000000000f;
            } break;
        }
        variables.put(variable, weight);
    }

    @Override
    public SolverVariable pickEnteringVariable(LinearSystem system, boolean[] b) {
        return findMinSlack(b, null);
    }

    public LinearRow() {
    }

    /**
     * Only the terms of another LinearRow are copied, and key is cleared. constant and finished
     * keep their current values, and other RowOps kinds leave the row untouched.
     */
    @Override
    public void copyFrom(LinearSystem.RowOps row) {
        if (row instanceof LinearRow) {
            LinearRow copiedRow = (LinearRow) row;
            key = null;
            variables.clear();
            for (int i = 0; i < copiedRow.variables.size(); i++) {
                SolverVariable variable = copiedRow.variables.getVariable(i);
                float value = copiedRow.variables.getValue(i);
                variables.add(variable, value, true);
            }
        }
    }

    /**
     * Unlike reset, this leaves finished unchanged.
     */
    @Override
    public void clear() {
        variables.clear();
        key = null;
        constant = 0;
    }

    /**
     * Adds the two variables that system.o returns for this strength: the one tagged "ep" with
     * coefficient +1 and the one tagged "em" with -1.
     */
    public LinearRow addErrorVariables(LinearSystem system, int strength) {
        variables.put(system.o(strength, "ep"), 1);
        variables.put(system.o(strength, "em"), -1);
        return this;
    }

    public LinearRow addSingle(SolverVariable errorVariable,
            int value) {
        variables.put(errorVariable, value);
        return this;
    }

    /**
     * Returns true when no candidate exists, and the row is then left unpivoted; otherwise it
     * pivots and returns false. In both cases finished is set if the row ends with no terms.
     */
    public boolean tryPivot(LinearSystem system) {
        boolean invalidCandidate = false;
        SolverVariable pivotCandidate = pickPivotCandidate(system);
        if (pivotCandidate == null) {
            invalidCandidate = true;
        } else {
            pivotOn(pivotCandidate);
        }
        if (variables.size() == 0) {
            finished = true;
        }
        return invalidCandidate;
    }

    /**
     * Any UNRESTRICTED term beats the rest. Among those, a smaller coefficient always wins, and a
     * larger one still wins if it is simple (isSimpleVariable) while the current pick is not.
     * Other terms count only when negative and while no UNRESTRICTED term has been seen, and they
     * follow the same rule. For example, {x: 3 unrestricted, s: -5 slack} picks x, and {s: -5, t:
     * -2} picks s. The result is null if nothing qualifies.
     */
    public SolverVariable pickPivotCandidate(LinearSystem system) {
        SolverVariable unrestrictedVariable = null;
        boolean unrestrictedVariableSubject = false;
        SolverVariable restrictedVariable = null;
        boolean restrictedVariableSubject = false;
        float unrestrictedMinValue = 0;
        float restrictedMinValue = 0;
        int numVar = variables.size();
        for (int i = 0; i < numVar; i++) {
            float value = variables.getValue(i);
            SolverVariable variable = variables.getVariable(i);
            if (variable.j == SolverVariable.Type.UNRESTRICTED) {
                if (unrestrictedVariable == null) {
                    unrestrictedVariable = variable;
                    unrestrictedMinValue = value;
                    unrestrictedVariableSubject = isSimpleVariable(variable, system);
                } else if (unrestrictedMinValue > value) {
                    unrestrictedVariable = variable;
                    unrestrictedMinValue = value;
                    unrestrictedVariableSubject = isSimpleVariable(variable, system);
                } else if (!unrestrictedVariableSubject && isSimpleVariable(variable, system)) {
                    unrestrictedVariable = variable;
                    unrestrictedMinValue = value;
                    unrestrictedVariableSubject = true;
                }
            } else if (unrestrictedVariable == null && value < 0) {
                if (restrictedVariable == null) {
                    restrictedVariable = variable;
                    restrictedMinValue = value;
                    restrictedVariableSubject = isSimpleVariable(variable, system);
                } else if (restrictedMinValue > value) {
                    restrictedVariable = variable;
                    restrictedMinValue = value;
                    restrictedVariableSubject = isSimpleVariable(variable, system);
                } else if (!restrictedVariableSubject && isSimpleVariable(variable, system)) {
                    restrictedVariable = variable;
                    restrictedMinValue = value;
                    restrictedVariableSubject = true;
                }
            }
        }
        if (unrestrictedVariable != null) {
            return unrestrictedVariable;
        }
        return restrictedVariable;
    }

    @Override
    public SolverVariable getKey() {
        return key;
    }

    /**
     * When b and c are the same variable, the row is a + d - 2b whatever the ratio and margins.
     * Ratio 0.5 gives a - b - c + d, with constant m2 - m1 only if a margin is positive. Ratio <=
     * 0 keeps -a + b with constant m1, and ratio >= 1 keeps c - d with constant -m2. Otherwise the
     * coefficients are (1-r) on a, -(1-r) on b, -r on c and r on d; for example, r 0.25, m1 8 and
     * m2 4 give constant -8*0.75 + 4*0.25 = -5.
     */
    public LinearRow setRatio(SolverVariable a, SolverVariable b, int m1, float ratio, SolverVariable c,
            SolverVariable d, int m2) {
        if (b == c) {
            variables.put(a, 1);
            variables.put(d, 1);
            variables.put(b, -2);
            return this;
        }
        if (ratio == 0.5f) {
            variables.put(a, 1);
            variables.put(b, -1);
            variables.put(c, -1);
            variables.put(d, 1);
            if (m1 > 0 || m2 > 0) {
                constant = (-m1) + m2;
            }
        } else if (ratio <= 0f) {
            variables.put(a, -1);
            variables.put(b, 1);
            constant = m1;
        } else if (ratio >= 1) {
            variables.put(d, -1);
            variables.put(c, 1);
            constant = -m2;
        } else {
            float value = (1 - ratio) * 1;
            variables.put(a, value);
            variables.put(b, (1 - ratio) * -1);
            variables.put(c, -1 * ratio);
            variables.put(d, 1 * ratio);
            if (m1 > 0 || m2 > 0) {
                constant = (-m1) * (1 - ratio) + m2 * (ratio);
            }
        }
        return this;
    }

    /**
     * Fixes variable at value: the variable becomes the key, its f is written with value, constant
     * equals value, and the row is finished without any terms.
     */
    public LinearRow setConstant(SolverVariable variable,
            int value) {
        key = variable;
        variable.f = value;
        constant = value;
        finished = true;
        return this;
    }

    public LinearRow setPairScaled(SolverVariable variableA,
            SolverVariable variableB, float value) {
        variables.put(variableA, -1);
        variables.put(variableB, value);
        return this;
    }

    /**
     * Terms -A + B + value*C - value*D; the constant is left as it was.
     */
    public LinearRow setFourTerm(SolverVariable variableA, SolverVariable variableB,
            SolverVariable variableC, SolverVariable variableD, float value) {
        variables.put(variableA, -1);
        variables.put(variableB, 1);
        variables.put(variableC, value);
        variables.put(variableD, -value);
        return this;
    }

    /**
     * Zero targetSize or equal ratios give target - invertTarget + invertSource - source. A zero
     * targetRatio keeps only the target pair, and a zero sourceRatio keeps only the source pair.
     * Otherwise the source pair is scaled by targetRatio/sourceRatio, since targetSize cancels
     * out; 2 and 4 give 0.5.
     */
    public LinearRow setRatioEquality(float targetRatio, float targetSize, float sourceRatio,
            SolverVariable variableTarget,
            SolverVariable invertTarget, SolverVariable variableSource, SolverVariable invertSource) {
        constant = 0;
        if (targetSize == 0 || targetRatio == sourceRatio) {
            variables.put(variableTarget, 1);
            variables.put(invertTarget, -1);
            variables.put(invertSource, 1);
            variables.put(variableSource, -1);
        } else if (targetRatio == 0) {
            variables.put(variableTarget, 1);
            variables.put(invertTarget, -1);
        } else if (sourceRatio == 0) {
            variables.put(variableSource, 1);
            variables.put(invertSource, -1);
        } else {
            float ratio = (targetRatio / targetSize) / (sourceRatio / targetSize);
            variables.put(variableTarget, 1);
            variables.put(invertTarget, -1);
            variables.put(invertSource, ratio);
            variables.put(variableSource, -ratio);
        }
        return this;
    }

    /**
     * The sign moves onto the term so the constant is never negative: 5 gives 5 - A, -5 gives 5 +
     * A, and 0 gives 0 - A.
     */
    public LinearRow setSingleBound(SolverVariable variableA, int value) {
        if (value < 0) {
            constant = value * -1;
            variables.put(variableA, 1);
        } else {
            constant = value;
            variables.put(variableA, -1);
        }
        return this;
    }

    /**
     * n's sign moves onto the terms so the constant stays non-negative: 3 gives 3 - A + B, and -3
     * gives 3 + A - B. With n 0 the constant is not written at all.
     */
    public LinearRow setDifference(SolverVariable variableA, SolverVariable variableB, int n) {
        boolean isNegative = false;
        if (n != 0) {
            if (n < 0) {
                n *= -1;
                isNegative = true;
            }
            constant = n;
        }

        if (!isNegative) {
            variables.put(variableA, -1);
            variables.put(variableB, 1);
        } else {
            variables.put(variableA, 1);
            variables.put(variableB, -1);
        }
        return this;
    }

    /**
     * Same sign handling over three terms: 4 gives 4 - A + B + C, and -4 gives 4 + A - B - C.
     */
    public LinearRow setThreeTerm(SolverVariable variableA, SolverVariable variableB,
            SolverVariable variableC, int n) {
        boolean isNegative = false;
        if (n != 0) {
            if (n < 0) {
                n *= -1;
                isNegative = true;
            }
            constant = n;
        }
        if (!isNegative) {
            variables.put(variableA, -1);
            variables.put(variableB, 1);
            variables.put(variableC, 1);
        } else {
            variables.put(variableA, 1);
            variables.put(variableB, -1);
            variables.put(variableC, -1);
        }
        return this;
    }

    /**
     * 4 gives 4 - A + B - C, and -4 flips all three signs; n 0 again leaves the constant
     * unwritten.
     */
    public LinearRow setThreeTermNegated(SolverVariable variableA, SolverVariable variableB,
            SolverVariable variableC, int n) {
        boolean isNegative = false;
        if (n != 0) {
            if (n < 0) {
                n *= -1;
                isNegative = true;
            }
            constant = n;
        }
        if (!isNegative) {
            variables.put(variableA, -1);
            variables.put(variableB, 1);
            variables.put(variableC, -1);
        } else {
            variables.put(variableA, 1);
            variables.put(variableB, -1);
            variables.put(variableC, 1);
        }
        return this;
    }

    /**
     * The midpoints of C, D and of A, B are set apart by -bias, e.g. bias 2 gives constant -2.
     */
    public LinearRow setCenter(SolverVariable variableA, SolverVariable variableB,
            SolverVariable variableC, SolverVariable variableD, float bias) {
        variables.put(variableC, 0.5f);
        variables.put(variableD, 0.5f);
        variables.put(variableA, -0.5f);
        variables.put(variableB, -0.5f);
        constant = -bias;
        return this;
    }

    /**
     * A negative constant is negated and normalize is applied to the terms; a zero or positive
     * constant leaves the row as it is.
     */
    public void ensurePositiveConstant() {
        if (constant < 0) {
            constant *= -1;
            variables.normalize();
        }
    }

    /**
     * A key is required. An UNRESTRICTED key is accepted with any constant, any other key only
     * when the constant is not below 0, and NaN also passes because !(NaN < 0) is true.
     */
    public boolean isFeasible() {
        SolverVariable pivotCandidate = key;
        return (pivotCandidate != null
                && (pivotCandidate.j == SolverVariable.Type.UNRESTRICTED
                || !(constant < 0)));
    }

    public boolean hasVariable(SolverVariable v) {
        return variables.contains(v);
    }

    @Override
    public String toString() {
        return describe();
    }

    /**
     * True only with no key, a zero constant and no terms; finished is not considered.
     */
    public boolean isEmpty() {
        return key == null && constant == 0 && variables.size() == 0;
    }

    public final boolean isSimpleVariable(SolverVariable solverVariable, LinearSystem system) {
        // Decided by m <= 1 alone.
        return solverVariable.m <= 1;
    }

    /**
     * Same search as findMinSlack, with no b filter and skipping exclude.
     */
    public SolverVariable pickCandidate(SolverVariable exclude) {
        return findMinSlack(null, exclude);
    }

    /**
     * Returns the SLACK or ERROR term with the most negative coefficient, skipping exclude and any
     * variable v whose b[v.c] is true. Positive, zero and other-typed terms are ignored, and null
     * is returned if none qualify; for example, {s: -1, e: -3, u: -9 unrestricted} gives e.
     */
    public final SolverVariable findMinSlack(boolean b[], SolverVariable exclude) {
        SolverVariable candidate = null;
        float minValue = 0f;
        int numVar = variables.size();
        for (int i = 0; i < numVar; i++) {
            float value = variables.getValue(i);
            if (value < 0) {
                SolverVariable variable = variables.getVariable(i);
                if (b != null && b[variable.c]) {
                    continue;
                }
                if (variable == exclude) {
                    continue;
                }
                if (variable.j == SolverVariable.Type.SLACK || variable.j == SolverVariable.Type.ERROR) {
                    if (value < minValue) {
                        minValue = value;
                        candidate = variable;
                    }
                }
            }
        }
        return candidate;
    }

    public void pivotOn(SolverVariable v) {
        // The old key first rejoins the terms with coefficient -1, so the equation still holds
        // when the new key takes over.
        if (key != null) {
            variables.put(key, -1);
            key = null;
        }
        // v becomes the row's key; its coefficient is divided out of the row
        float amount = variables.remove(v, true) * -1;
        key = v;
        // Scaling by 1 would change nothing, so that case returns early. For example, constant 6
        // with v at -2 gives amount 2, the constant becomes 3, and the terms are passed to scale
        // with 2.
        if (amount == 1) {
            return;
        }
        constant = constant / amount;
        variables.scale(amount);
    }

    /**
     * Clears everything, including finished, unlike clear.
     */
    public void reset() {
        key = null;
        variables.clear();
        constant = 0;
        finished = false;
    }

    /**
     * The constructor that makes a usable row: its terms are backed by an ArrayRowStorage tied to
     * this row and cache.
     */
    public LinearRow(SystemCache cache) {
        variables = new ArrayRowStorage(this, cache);
    }

}
