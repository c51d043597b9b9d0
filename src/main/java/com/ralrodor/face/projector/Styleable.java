package com.ralrodor.face.projector;

public final class Styleable {
    public static final int[] DiscreteSeekBar = R.styleable.DiscreteSeekBar;

    private Styleable() {
    }
}
