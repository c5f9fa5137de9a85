/*
 * Stand-in for TensorFlow Lite's Interpreter, whose native runtime runs on Android devices only. It
 * runs a plain model format of its own in place of a .tflite flatbuffer: a text file with the lines
 *   input WIDTH HEIGHT CHANNELS   the input image, one unsigned byte a channel (RGB)
 *   radius R                      how far (RGB distance) a pixel may be from a class's colour
 *   class R G B                   one line a class, numbered from 0 in file order
 * The model is a colour-patch detector: each pixel goes to the class of the nearest colour within
 * the radius; a class's score is the share of the image's pixels that it got, and its box the
 * bounds of those pixels. Outputs follow the SSD post-processing layout: 0 boxes [1][N][4]
 * (top, left, bottom, right, 0..1), 1 classes [1][N], 2 scores [1][N], 3 the number of detections
 * [1], best score first; entries past the detections are 0.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    public static class Options {
        int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }

    private int width;
    private int height;
    private int channels;
    private double radius;
    private final List<int[]> classes = new ArrayList<>();

    public Interpreter(ByteBuffer model, Options options) {
        byte[] bytes = new byte[model.capacity()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = model.get(i);
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "input":
                    width = Integer.parseInt(words[1]);
                    height = Integer.parseInt(words[2]);
                    channels = Integer.parseInt(words[3]);
                    break;
                case "radius":
                    radius = Double.parseDouble(words[1]);
                    break;
                case "class":
                    classes.add(new int[] {Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])});
                    break;
                default:
                    if (!words[0].isEmpty() && !words[0].startsWith("#")) throw new IllegalArgumentException("Not a model: " + line);
            }
        }
        if (width <= 0 || height <= 0 || channels < 3 || classes.isEmpty()) throw new IllegalArgumentException("Model lacks its input or classes");
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = (ByteBuffer) inputs[0];
        if (input.capacity() < width * height * channels) throw new IllegalArgumentException("Input is smaller than " + width + "x" + height + "x" + channels);
        int n = classes.size();
        int[] counts = new int[n];
        int[][] bounds = new int[n][];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = (y * width + x) * channels;
                int best = -1;
                double bestDistance = radius;
                for (int c = 0; c < n; c++) {
                    int[] colour = classes.get(c);
                    double distance = 0;
                    for (int k = 0; k < 3; k++) {
                        double d = (input.get(at + k) & 0xFF) - colour[k];
                        distance += d * d;
                    }
                    distance = Math.sqrt(distance);
                    if (distance <= bestDistance) {
                        best = c;
                        bestDistance = distance;
                    }
                }
                if (best < 0) continue;
                counts[best]++;
                int[] b = bounds[best];
                if (b == null) bounds[best] = new int[] {y, x, y, x};
                else bounds[best] = new int[] {Math.min(b[0], y), Math.min(b[1], x), Math.max(b[2], y), Math.max(b[3], x)};
            }
        }
        Integer[] order = new Integer[n];
        for (int c = 0; c < n; c++) order[c] = c;
        Arrays.sort(order, (a, b) -> counts[b] - counts[a]);

        float[][] boxes = ((float[][][]) outputs.get(0))[0];
        float[] classOut = ((float[][]) outputs.get(1))[0];
        float[] scores = ((float[][]) outputs.get(2))[0];
        float[] count = (float[]) outputs.get(3);
        for (float[] box : boxes) Arrays.fill(box, 0f);
        Arrays.fill(classOut, 0f);
        Arrays.fill(scores, 0f);
        int detections = 0;
        for (int c : order) {
            if (counts[c] == 0 || detections == scores.length) break;
            int[] b = bounds[c];
            float[] box = {b[0] / (float) height, b[1] / (float) width, (b[2] + 1) / (float) height, (b[3] + 1) / (float) width};
            System.arraycopy(box, 0, boxes[detections], 0, 4);
            classOut[detections] = c;
            scores[detections] = counts[c] / (float) (width * height);
            detections++;
        }
        count[0] = detections;
    }

    @Override
    public void close() {}
}
