package top.melvodor.r2droid.feature.project

/**
 * Each constant carries its own command string, so renaming a constant leaves its command
 * unchanged.
 */
enum class Decompiler(val command: String) {
    R2_PDC("pdc"),
    GHIDRA_PDG("pdg")
}
