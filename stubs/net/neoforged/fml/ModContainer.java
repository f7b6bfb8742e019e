// Stands in for the loader's container of a loaded mod.
package net.neoforged.fml;

public class ModContainer {
}
