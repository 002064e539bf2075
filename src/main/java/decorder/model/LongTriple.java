package decorder.model;

/* Colour map made by PaletteQuantizer */
public final class LongTriple {
}
