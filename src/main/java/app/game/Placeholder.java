package app.game;

// (空占位类)
public final class Placeholder {
    // no fields
}
