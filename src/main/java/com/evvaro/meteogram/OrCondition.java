/*
 * Combines two conditions with a logical OR. Every kind returns left.test() || right.test(), so
 * right is tested only when left is false.
 */
package com.evvaro.meteogram;

public final class OrCondition implements Condition {
    public final int kind;
    public final Condition left;
    public final Condition right;

    public OrCondition(Condition left, Condition right, int kind) {
        this.kind = kind;
        this.left = left;
        this.right = right;
    }

    @Override
    public final boolean test() {
        switch (this.kind) {
            case 0:
                return this.left.test() || this.right.test();
            default:
                return this.left.test() || this.right.test();
        }
    }
}
