/* Placeholder for the lecture page start-up script that is copied beside a downloaded
 * lecture page. It holds no code. */
