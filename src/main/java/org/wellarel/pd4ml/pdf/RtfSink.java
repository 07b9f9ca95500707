/*
 * Declares the calls an element makes to emit structure instead of pixels: margins, font metrics
 * and alignment, then blocks, list items, tables with their rows and cells, anchors, links, images
 * and rules. Most structural calls come in opening and closing pairs, such as beginBlock with
 * endBlock, beginListItem with endListItem, startTable with endTable and beginLink with endLink.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.Color;

import org.wellarel.font.FallbackFontMetrics;

/**
 * Structured output target: elements that paint into an RtfSink emit blocks, lists, tables,
 * links and images instead of pixels. RtfGraphics implements it.
 */
public interface RtfSink {

    void setMargins(int left, int top, int right, int bottom);

    void setFontMetrics(FallbackFontMetrics fontMetrics);

    void setTextAlign(String align);

    void setVerticalAlign(String align);

    Color getBackground();

    void setBackground(Color color);

    void flush();

    void newLine();

    /**
     * Takes the same four margins and background colour as beginBlock.
     */
    void lineBreak(boolean newParagraph, int left, int top, int right, int bottom, Color background);

    void beginBlock(boolean inline, int left, int top, int right, int bottom, Color background);

    void endBlock();

    void endInlineBox();

    void setInlineFlag(boolean inline);

    void beginListItem(boolean numbered, int listType, int listId);

    void addListMarker(int level, boolean numbered, String text, int listId);

    void endListItem(String align, boolean lastNested);

    void startTable(Color background, boolean firstCellInLine, int left, int top, int right, int bottom);

    void addCellBackground(Color color);

    /**
     * Receives a whole row at once as a TableCell array, besides the per-cell calls below.
     */
    void writeRow(TableCell[] cells, Color background, boolean keepWithNext, boolean keepWholeRow);

    void setCellMode(boolean endRow);

    void endCell(boolean definition);

    void setCellMerged(boolean merged);

    void setPendingMerge(boolean pending);

    void setCellBackground(boolean paint);

    void setCellBorders(boolean paint);

    void endRow();

    void endTable();

    void beginAnchor(String name);

    void endAnchor(String name);

    void beginLink(String destination, boolean underlined);

    void endLink(boolean underlined);

    /**
     * Two overloads: one names a destination, the other carries only the underline flag.
     */
    void setHyperlink(String destination, boolean underlined);

    void setHyperlink(boolean underlined);

    /**
     * Same parameter list as embedImage: the image bytes, a separate streamBytes array, a name, x,
     * y, width and height, then imageWidth, imageHeight and type.
     */
    void drawImageData(byte[] data, byte[] streamBytes, String name, int x, int y, int width, int height,
                       int imageWidth, int imageHeight, int type);

    void embedImage(byte[] data, byte[] streamBytes, String name, int x, int y, int width, int height,
                    int imageWidth, int imageHeight, int type);

    void drawRule(int height, int width, String align);
}
