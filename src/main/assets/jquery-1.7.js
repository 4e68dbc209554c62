/* Placeholder for jQuery 1.7, which a downloaded lecture page loads. It holds no library
 * code. */
