package decorder.lib_gdi;

public final class GdiConstants {
}
