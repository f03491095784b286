// Part of the host stand-in: a plain renderer writing the top block of every decorated column of a level
// as one pixel (a roofed level shows the first block under the roof's open space), shaded by height.
package net.minecraft.server;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3218;

public final class MapRenderer {
	private MapRenderer() {}

	public static void write(class_3218 w, Path png) throws IOException {
		int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for (class_2791 c : w.chunks().values())
			if (c.decorated) {
				minX = Math.min(minX, c.getPos().field_9181);
				maxX = Math.max(maxX, c.getPos().field_9181);
				minZ = Math.min(minZ, c.getPos().field_9180);
				maxZ = Math.max(maxZ, c.getPos().field_9180);
			}
		if (minX > maxX) return;
		BufferedImage img = new BufferedImage((maxX - minX + 1) * 16, (maxZ - minZ + 1) * 16, BufferedImage.TYPE_INT_RGB);
		boolean roofed = w.method_8597().comp_643();
		int bottom = w.method_31607(), top = w.method_31600();
		for (class_2791 c : w.chunks().values()) {
			if (!c.decorated) continue;
			for (int x = c.getPos().method_8326(); x < c.getPos().method_8326() + 16; x++)
				for (int z = c.getPos().method_8328(); z < c.getPos().method_8328() + 16; z++) {
					int y = top;
					if (roofed) {
						while (y > bottom && c.getBlockState(x, y, z).method_26215()) y--; // the open space over the roof
						while (y > bottom && !c.getBlockState(x, y, z).method_26215()) y--; // the roof
					}
					while (y > bottom && c.getBlockState(x, y, z).method_26215()) y--;
					class_2680 s = c.getBlockState(x, y, z);
					int rgb = s.method_26215() ? 0 : s.method_26204().color();
					float shade = Math.max(0.55f, Math.min(1.2f, 0.8f + (y - (roofed ? 32 : 64)) / 160f));
					int r = Math.min(255, (int) ((rgb >> 16 & 255) * shade)), g = Math.min(255, (int) ((rgb >> 8 & 255) * shade)), b = Math.min(255, (int) ((rgb & 255) * shade));
					img.setRGB(x - minX * 16, z - minZ * 16, r << 16 | g << 8 | b);
				}
		}
		Files.createDirectories(png.getParent());
		ImageIO.write(img, "png", png.toFile());
	}
}
